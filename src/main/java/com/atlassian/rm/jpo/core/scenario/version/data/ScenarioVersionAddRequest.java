package com.atlassian.rm.jpo.core.scenario.version.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;

/**
 * Adds a version of the project to the scenario.
 */
public record ScenarioVersionAddRequest(Scenario getScenario, long getProjectId, ScenarioVersionDescription getDescription)
{
}
