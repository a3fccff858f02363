/*
 * Immutable ResourceAvailability that AvailabilityConverter builds from API entities; weekly hours
 * and both dates are required, and the title is optional.
 */
package com.atlassian.rm.jpo.bridges.teams.api.resources.availability;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.basics.validation.Validation;

import java.util.Optional;

import javax.annotation.Nullable;

public class DefaultResourceAvailability implements ResourceAvailability
{
    private final double weeklyHours;
    private final Optional<String> title;
    private final long start;
    private final long end;

    /**
     * Boxed parameters let Validation.notNull see a null before it is unboxed into the primitive
     * fields. A null title becomes Optional.empty() instead of failing.
     */
    public DefaultResourceAvailability(final Double weeklyHours, @Nullable final String title, final Long start, final Long end)
            throws DataValidationException
    {
        this.weeklyHours = Validation.notNull(weeklyHours);
        this.title = Optional.ofNullable(title);
        this.start = Validation.notNull(start);
        // Start and end are stored as given; nothing here compares them.
        this.end = Validation.notNull(end);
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
    public long getStart()
    {
        return start;
    }

    @Override
    public long getEnd()
    {
        return end;
    }
}
