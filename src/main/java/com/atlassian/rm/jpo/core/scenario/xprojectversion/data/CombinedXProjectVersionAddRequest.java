package com.atlassian.rm.jpo.core.scenario.xprojectversion.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;

import java.util.List;
import java.util.Set;

/**
 * Adds a cross-project version to the scenario and puts the versions of the item keys into it; the projects are those
 * it spans.
 */
public record CombinedXProjectVersionAddRequest(Scenario getScenario, CombinedScenarioXProjectVersionDescription getDescription,
                                                List<String> getVersionItemKeys, Set<Long> getProjectIds)
{
}
