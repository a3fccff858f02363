/*
 * Holds the scenario, the required project id and the values of a version to add.
 */
package com.atlassian.rm.jpo.core.scenario.version.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;

public record ScenarioVersionAddRequest(Scenario getScenario, long getProjectId, ScenarioVersionDescription getDescription)
{
}
