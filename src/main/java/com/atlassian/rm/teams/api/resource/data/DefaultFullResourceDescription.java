/*
 * Immutable FullResourceDescription that stores the three optional values and the availability
 * list as given and returns them unchanged. It neither validates nor copies anything, so whether
 * the list can be modified depends on what the caller passed.
 * DefaultFullResourceDescriptionBuilder passes List.of() unless setAvailabilities was called.
 */
package com.atlassian.rm.teams.api.resource.data;

import com.atlassian.rm.teams.api.resource.FullResourceDescription;
import com.atlassian.rm.teams.api.resource.availability.ResourceAvailability;

import java.util.List;
import java.util.Optional;

public class DefaultFullResourceDescription implements FullResourceDescription
{
    private final Optional<Double> weeklyHours;
    private final Optional<Long> joinDate;
    private final Optional<Long> leaveDate;
    private final List<ResourceAvailability> availabilities;

    public DefaultFullResourceDescription(final Optional<Double> weeklyHours, final Optional<Long> joinDate,
                                          final Optional<Long> leaveDate, final List<ResourceAvailability> availabilities)
    {
        this.weeklyHours = weeklyHours;
        this.joinDate = joinDate;
        this.leaveDate = leaveDate;
        this.availabilities = availabilities;
    }

    @Override
    public Optional<Double> getWeeklyHours()
    {
        return weeklyHours;
    }

    @Override
    public Optional<Long> getJoinDate()
    {
        return joinDate;
    }

    @Override
    public Optional<Long> getLeaveDate()
    {
        return leaveDate;
    }

    @Override
    public List<ResourceAvailability> getAvailabilities()
    {
        return availabilities;
    }
}
