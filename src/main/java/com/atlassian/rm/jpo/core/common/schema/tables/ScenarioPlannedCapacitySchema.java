/*
 * Scenario row for a team's capacity in one iteration; only the capacity has a changed flag.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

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
