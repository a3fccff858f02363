/*
 * Record whose component names are the Scenario getter names, so the generated accessors implement
 * that interface without extra methods.
 */
package com.atlassian.rm.jpo.core.scenario.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;

import java.util.Optional;

public record DefaultScenarioDescription(long getScenarioId, Optional<String> getTitle, Optional<String> getDescription, Optional<String> getColor,
                                         long getPlanId) implements Scenario
{
}
