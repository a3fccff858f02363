/*
 * Carries a partial update to one membership, identified by resourceId; each field uses nested
 * Optionals so that leaving a value alone and clearing it can be told apart.
 */
package com.atlassian.rm.jpo.env.resources;

import java.util.List;
import java.util.Optional;

/**
 * An absent field stays as it is; a present one is set, an empty value clearing it.
 */
public class EnvironmentUpdateResourceRequest
{
    private final long resourceId;
    /**
     * Example: Optional.empty() keeps the hours, Optional.of(Optional.empty()) clears them, and
     * Optional.of(Optional.of(20.0)) sets them to 20.
     */
    private final Optional<Optional<Double>> weeklyHours;
    private final Optional<Optional<Long>> joinDate;
    private final Optional<Optional<Long>> leaveDate;
    /**
     * This field has one layer only, so a present list is always a value to set and there is no
     * separate clear state.
     */
    private final Optional<List<ResourceAvailability>> availabilities;

    public EnvironmentUpdateResourceRequest(final long resourceId, final Optional<Optional<Double>> weeklyHours,
                                            final Optional<Optional<Long>> joinDate, final Optional<Optional<Long>> leaveDate,
                                            final Optional<List<ResourceAvailability>> availabilities)
    {
        this.resourceId = resourceId;
        this.weeklyHours = weeklyHours;
        this.joinDate = joinDate;
        this.leaveDate = leaveDate;
        this.availabilities = availabilities;
    }

    public long getResourceId()
    {
        return resourceId;
    }

    public Optional<Optional<Double>> getWeeklyHours()
    {
        return weeklyHours;
    }

    public Optional<Optional<Long>> getJoinDate()
    {
        return joinDate;
    }

    public Optional<Optional<Long>> getLeaveDate()
    {
        return leaveDate;
    }

    public Optional<List<ResourceAvailability>> getAvailabilities()
    {
        return availabilities;
    }
}
