/*
 * Immutable record of one absence of a person: an optional title plus start and end dates as
 * longs. DefaultPersonService builds these from absence rows and reads a null title as empty.
 */
package com.atlassian.rm.teams.api.person.absence;

import java.util.Optional;

public class PersonAbsence
{
    private final Optional<String> title;
    private final long startDate;
    private final long endDate;

    public PersonAbsence(final Optional<String> title, final long startDate, final long endDate)
    {
        this.title = title;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Optional<String> getTitle()
    {
        return title;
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
