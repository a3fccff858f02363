/*
 * Fluent builder for DefaultFullResourceDescription. builder() starts with empty hours and dates
 * and an empty, unmodifiable availability list. Each setter overwrites one value and returns the
 * same builder, and build() passes the current values to a new description. A description built
 * without calling any setter therefore has empty optionals and an empty list rather than nulls.
 */
package com.atlassian.rm.teams.api.resource.data;

import com.atlassian.rm.teams.api.resource.availability.ResourceAvailability;

import java.util.List;
import java.util.Optional;

public final class DefaultFullResourceDescriptionBuilder
{
    private Optional<Double> weeklyHours = Optional.empty();
    private Optional<Long> joinDate = Optional.empty();
    private Optional<Long> leaveDate = Optional.empty();
    private List<ResourceAvailability> availabilities = List.of();

    private DefaultFullResourceDescriptionBuilder()
    {
    }

    public static DefaultFullResourceDescriptionBuilder builder()
    {
        return new DefaultFullResourceDescriptionBuilder();
    }

    public DefaultFullResourceDescriptionBuilder setWeeklyHours(final Optional<Double> weeklyHours)
    {
        this.weeklyHours = weeklyHours;
        return this;
    }

    public DefaultFullResourceDescriptionBuilder setJoinDate(final Optional<Long> joinDate)
    {
        this.joinDate = joinDate;
        return this;
    }

    public DefaultFullResourceDescriptionBuilder setLeaveDate(final Optional<Long> leaveDate)
    {
        this.leaveDate = leaveDate;
        return this;
    }

    /**
     * The list is stored as given, not copied, so later changes to a mutable list show up in every
     * description built from it.
     */
    public DefaultFullResourceDescriptionBuilder setAvailabilities(final List<ResourceAvailability> availabilities)
    {
        this.availabilities = availabilities;
        return this;
    }

    public DefaultFullResourceDescription build()
    {
        return new DefaultFullResourceDescription(weeklyHours, joinDate, leaveDate, availabilities);
    }
}
