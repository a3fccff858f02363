/*
 * Value object with one team's settings for a plan, as constructor arguments and getters only.
 * Unlike PlanTeam, it carries no row id or plan id. The scheduling mode and capacity measurement
 * are raw optional strings rather than typed values. PlanTeamHandlerFactory builds one per
 * creation request.
 */
package com.atlassian.rm.jpo.core.planteam.data;

import java.util.Optional;
import java.util.Set;

/**
 * A team as a plan schedules with it: the plan's own settings for the team and the issue source it works from.
 */
public class PlanTeamDescription
{
    private final long teamId;
    /**
     * Kept as a name and not parsed here; SchedulingMode.of can turn any name, or none, into a
     * mode.
     */
    private final Optional<String> schedulingMode;
    private final Optional<Double> velocity;
    private final Optional<Double> weeklyHours;
    private final Optional<Long> iterationLength;
    /**
     * An already resolved issue source id. PlanTeamHandlerFactory leaves it empty when the request
     * had no reference, and also when the reference was missing from its reference map.
     */
    private final Optional<Long> issueSource;
    /**
     * Never null when built by PlanTeamHandlerFactory, which passes an empty set when the request
     * names no sprints. The constructor stores the given set without copying it, so later changes
     * by the caller show through getExcludedSprints.
     */
    private final Set<Long> excludedSprints;
    /**
     * PlanTeamHandlerFactory always leaves this empty.
     */
    private final Optional<String> capacityMeasurement;

    public PlanTeamDescription(final long teamId, final Optional<String> schedulingMode, final Optional<Double> velocity,
                               final Optional<Double> weeklyHours, final Optional<Long> iterationLength, final Optional<Long> issueSource,
                               final Set<Long> excludedSprints, final Optional<String> capacityMeasurement)
    {
        this.excludedSprints = excludedSprints;
        this.capacityMeasurement = capacityMeasurement;
        this.teamId = teamId;
        this.schedulingMode = schedulingMode;
        this.velocity = velocity;
        this.weeklyHours = weeklyHours;
        this.iterationLength = iterationLength;
        this.issueSource = issueSource;
    }

    public long getTeamId()
    {
        return teamId;
    }

    public Optional<String> getSchedulingMode()
    {
        return schedulingMode;
    }

    public Optional<Double> getVelocity()
    {
        return velocity;
    }

    public Optional<Double> getWeeklyHours()
    {
        return weeklyHours;
    }

    public Optional<Long> getIterationLength()
    {
        return iterationLength;
    }

    public Optional<Long> getIssueSource()
    {
        return issueSource;
    }

    public Set<Long> getExcludedSprints()
    {
        return excludedSprints;
    }

    public Optional<String> getCapacityMeasurement()
    {
        return capacityMeasurement;
    }
}
