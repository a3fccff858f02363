/*
 * Immutable PlanTeam whose getters read directly from the Builder it wraps. The Builder receives
 * every value in one constructor call and keeps each in a final field. PlanTeamPersistence builds
 * one for each row it reads, and the excluded sprint set is the only value copied on the way in.
 */
package com.atlassian.rm.jpo.core.planteam.data;

import java.util.Optional;
import java.util.Set;

public class DefaultPlanTeam implements PlanTeam
{
    /**
     * The builder instance itself is kept rather than copied, and since all its fields are final
     * the values stay fixed after construction.
     */
    private final Builder values;

    public DefaultPlanTeam(final Builder builder)
    {
        this.values = builder;
    }

    @Override
    public long getId()
    {
        return values.id;
    }

    @Override
    public long getPlanId()
    {
        return values.planId;
    }

    @Override
    public long getTeamId()
    {
        return values.teamId;
    }

    @Override
    public SchedulingMode getSchedulingMode()
    {
        return values.schedulingMode;
    }

    @Override
    public Optional<Double> getVelocity()
    {
        return values.velocity;
    }

    @Override
    public Optional<Double> getWeeklyHours()
    {
        return values.weeklyHours;
    }

    @Override
    public Optional<Long> getIterationLength()
    {
        return values.iterationLength;
    }

    @Override
    public Optional<Long> getIssueSource()
    {
        return values.issueSource;
    }

    @Override
    public Set<Long> getExcludedSprints()
    {
        // Returns the unmodifiable set made in the Builder, so callers cannot change it.
        return values.excludedSprints;
    }

    @Override
    public Optional<CapacityMeasurement> getCapacityMeasurement()
    {
        return values.capacityMeasurement;
    }

    public static class Builder
    {
        private final long id;
        private final long teamId;
        private final long planId;
        private final SchedulingMode schedulingMode;
        private final Optional<Long> issueSource;
        private final Optional<Double> velocity;
        private final Optional<Double> weeklyHours;
        private final Optional<Long> iterationLength;
        private final Set<Long> excludedSprints;
        private final Optional<CapacityMeasurement> capacityMeasurement;

        /**
         * The order is id, teamId, planId; swapping the two id arguments still compiles but mixes
         * up team and plan.
         */
        public Builder(final long id, final long teamId, final long planId, final SchedulingMode schedulingMode, final Optional<Long> issueSource,
                       final Optional<Double> velocity, final Optional<Double> weeklyHours, final Optional<Long> iterationLength,
                       final Set<Long> excludedSprints, final Optional<CapacityMeasurement> capacityMeasurement)
        {
            this.id = id;
            this.teamId = teamId;
            this.planId = planId;
            this.schedulingMode = schedulingMode;
            this.issueSource = issueSource;
            this.velocity = velocity;
            this.weeklyHours = weeklyHours;
            this.iterationLength = iterationLength;
            // A null set becomes empty and any other set is copied into an unmodifiable one, so
            // later changes to the caller's set do not show through; Set.copyOf throws
            // NullPointerException if the set holds a null.
            this.excludedSprints = excludedSprints == null ? Set.of() : Set.copyOf(excludedSprints);
            this.capacityMeasurement = capacityMeasurement;
        }
    }
}
