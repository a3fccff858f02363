package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A scenario's change to the capacity its plan plans for a team in one iteration.
 */
public interface ScenarioPlannedCapacitySchema extends ScenarioEntitySchema
{
    Long getTeam();

    String getIteration();

    Double getCapacity();

    boolean isCapacityChanged();

    String getTeamKey();

    String getSchedulingMode();

    String getPlanningUnit();
}
