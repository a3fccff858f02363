package com.atlassian.rm.jpo.core.scenario.xprojectversion.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;

import java.util.List;

/**
 * Deletes the cross-project versions of the item keys and takes the versions of the version item keys out of them.
 */
public record BatchXProjectVersionDeleteRequest(Scenario getScenario, List<String> getItemKeys, List<String> getVersionItemKeys)
{
}
