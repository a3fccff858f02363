package com.atlassian.rm.jpo.core.scenario.xprojectversion.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;

import java.util.List;

/**
 * Changes the cross-project versions of the item keys and puts the versions of the version item keys into the first.
 */
public record BatchXProjectVersionUpdateRequest(Scenario getScenario, List<String> getItemKeys, CombinedScenarioXProjectVersionDescription getDescription,
                                                List<String> getVersionItemKeys)
{
}
