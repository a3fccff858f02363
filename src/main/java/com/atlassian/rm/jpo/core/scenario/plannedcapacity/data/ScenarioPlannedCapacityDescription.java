/*
 * Only capacity is a ScenarioField with a changed flag. The other values are plain strings, and
 * null means not given when the service writes them.
 */
package com.atlassian.rm.jpo.core.scenario.plannedcapacity.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;

/**
 * The capacity a scenario plans for a team (by item key) in an iteration, in the planning unit.
 */
public interface ScenarioPlannedCapacityDescription
{
    String getTeamKey();

    String getSchedulingMode();

    String getIterationId();

    ScenarioField<Double> getCapacity();

    String getPlanningUnit();
}
