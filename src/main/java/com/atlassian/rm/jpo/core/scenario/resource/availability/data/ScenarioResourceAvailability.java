/*
 * Immutable value for one availability period: an optional title, weekly hours, and start and end
 * as longs. ScenarioResourcePersistence writes it to the availability table and reads it back.
 */
package com.atlassian.rm.jpo.core.scenario.resource.availability.data;

import java.util.Optional;

/**
 * The weekly hours a member gives the team between two dates.
 */
public class ScenarioResourceAvailability
{
    private final Optional<String> title;
    private final double weeklyHours;
    /**
     * start and end are kept as raw longs, in the same form the availability table's date columns
     * store them.
     */
    private final long start;
    private final long end;

    public ScenarioResourceAvailability(final Optional<String> title, final double weeklyHours, final long start, final long end)
    {
        this.title = title;
        this.weeklyHours = weeklyHours;
        this.start = start;
        this.end = end;
    }

    public Optional<String> getTitle()
    {
        return title;
    }

    public double getWeeklyHours()
    {
        return weeklyHours;
    }

    public long getStart()
    {
        return start;
    }

    public long getEnd()
    {
        return end;
    }
}
