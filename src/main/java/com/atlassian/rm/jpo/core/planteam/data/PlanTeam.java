/*
 * Read-only view of one stored plan-team row: its own id, the plan and team it links, the plan's
 * scheduling settings for that team, and the sprints it leaves out.
 */
package com.atlassian.rm.jpo.core.planteam.data;

import java.util.Optional;
import java.util.Set;

/**
 * A team of a plan with the plan's settings for it and the issue source it works from.
 */
public interface PlanTeam
{
    long getId();

    long getPlanId();

    long getTeamId();

    SchedulingMode getSchedulingMode();

    Optional<Double> getVelocity();

    Optional<Double> getWeeklyHours();

    Optional<Long> getIterationLength();

    Optional<Long> getIssueSource();

    Set<Long> getExcludedSprints();

    Optional<CapacityMeasurement> getCapacityMeasurement();
}
