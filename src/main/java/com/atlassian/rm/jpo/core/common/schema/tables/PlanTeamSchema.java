/*
 * Columns of a team's settings within a plan: scheduling mode, velocity, weekly hours, iteration
 * length, issue source, left-out sprints and capacity measurement.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface PlanTeamSchema
{
    Long getPlan();

    Long getTeam();

    String getSchedulingMode();

    Double getVelocity();

    Double getWeeklyHours();

    Long getIterationLength();

    Long getIssueSource();

    /**
     * The ids of the sprints the team leaves out, comma-separated.
     */
    String getExcludedSprints();

    String getCapacityMeasurement();
}
