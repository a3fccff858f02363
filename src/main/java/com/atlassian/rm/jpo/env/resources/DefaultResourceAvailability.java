/*
 * Immutable value for one availability period of a resource: weekly hours, an optional title, and
 * start and end dates, unboxed from the constructor's wrapper arguments.
 */
package com.atlassian.rm.jpo.env.resources;

import java.util.Optional;

import javax.annotation.Nullable;

public class DefaultResourceAvailability implements ResourceAvailability
{
    private final double weeklyHours;
    private final Optional<String> title;
    private final long startDate;
    private final long endDate;

    /**
     * Passing null for weeklyHours, startDate or endDate throws NullPointerException when the
     * value is unboxed. A null title becomes an empty Optional.
     */
    public DefaultResourceAvailability(final Double weeklyHours, @Nullable final String title, final Long startDate, final Long endDate)
    {
        this.weeklyHours = weeklyHours;
        this.title = Optional.ofNullable(title);
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public double getWeeklyHours()
    {
        return weeklyHours;
    }

    @Override
    public Optional<String> getTitle()
    {
        return title;
    }

    @Override
    public long getStartDate()
    {
        return startDate;
    }

    @Override
    public long getEndDate()
    {
        return endDate;
    }
}
