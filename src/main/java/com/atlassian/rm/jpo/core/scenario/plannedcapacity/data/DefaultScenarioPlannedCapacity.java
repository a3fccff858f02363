/*
 * Record that pairs a planned capacity's item key and scenario type with a description and answers
 * every description getter by delegating to it.
 */
package com.atlassian.rm.jpo.core.scenario.plannedcapacity.data;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;

/**
 * The component names getItemKey and getScenarioType become the accessors that the ScenarioEntity
 * side implements. A null description makes every delegating getter throw.
 */
public record DefaultScenarioPlannedCapacity(String getItemKey, ScenarioType getScenarioType, ScenarioPlannedCapacityDescription description)
        implements ScenarioPlannedCapacity
{
    @Override
    public String getTeamKey()
    {
        return description.getTeamKey();
    }

    @Override
    public String getSchedulingMode()
    {
        return description.getSchedulingMode();
    }

    @Override
    public String getIterationId()
    {
        return description.getIterationId();
    }

    @Override
    public ScenarioField<Double> getCapacity()
    {
        return description.getCapacity();
    }

    @Override
    public String getPlanningUnit()
    {
        return description.getPlanningUnit();
    }
}
