/*
 * Carries one item key, the scenario it belongs to and the description to write for it.
 */
package com.atlassian.rm.jpo.core.scenario.plannedcapacity.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;

public record ScenarioPlannedCapacityUpdateRequest(String getItemKey, Scenario getScenario, ScenarioPlannedCapacityDescription getDescription)
{
}
