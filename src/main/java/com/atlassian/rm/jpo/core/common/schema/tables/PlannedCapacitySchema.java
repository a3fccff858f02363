/*
 * Columns of one planned capacity row, by plan, team and iteration.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * The capacity a plan plans for a team in one iteration, in the plan's planning unit.
 */
public interface PlannedCapacitySchema
{
    Long getPlan();

    Long getTeam();

    String getIteration();

    Double getCapacity();
}
