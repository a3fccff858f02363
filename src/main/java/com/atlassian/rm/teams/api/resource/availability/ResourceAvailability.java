/*
 * Immutable value for one availability period: an optional title, the weekly hours as a double,
 * and start and end dates as longs. Unlike the resource's own optional weekly hours, every period
 * must carry a number. The constructor does not check the order of the dates or the range of the
 * hours.
 */
package com.atlassian.rm.teams.api.resource.availability;

import java.util.Optional;

/**
 * The weekly hours a member gives the team between two dates.
 */
public class ResourceAvailability
{
    private final Optional<String> title;
    private final double weeklyHours;
    private final long startDate;
    private final long endDate;

    public ResourceAvailability(final Optional<String> title, final double weeklyHours, final long startDate, final long endDate)
    {
        this.title = title;
        this.weeklyHours = weeklyHours;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Optional<String> getTitle()
    {
        return title;
    }

    public double getWeeklyHours()
    {
        return weeklyHours;
    }

    public long getStartDate()
    {
        return startDate;
    }

    public long getEndDate()
    {
        return endDate;
    }
}
