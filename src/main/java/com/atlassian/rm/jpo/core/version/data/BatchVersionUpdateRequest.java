/*
 * Carries a scenario together with the version changes to apply within it.
 */
package com.atlassian.rm.jpo.core.version.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;

import java.util.List;

public record BatchVersionUpdateRequest(Scenario getScenario, List<BatchVersionUpdateDescription> getUpdates)
{
}
