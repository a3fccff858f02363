/*
 * Converts between stored time zone ids and TimeZone values, both wrapped in Optional.
 */
package com.atlassian.rm.jpo.core.plan;

import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.Optional;
import java.util.TimeZone;

/**
 * A plan's time zone is stored by its id.
 */
public final class TimeZones
{
    private TimeZones()
    {
    }

    /**
     * Empty for a missing id and for one that names no zone.
     */
    public static Optional<TimeZone> parseTimeZoneIfValid(final Optional<String> id)
    {
        try
        {
            // ZoneId.of rejects unknown or malformed ids with a DateTimeException, which becomes
            // an empty result. TimeZone.getTimeZone with a String would instead fall back to GMT
            // silently.
            return id.map(value -> TimeZone.getTimeZone(ZoneId.of(value)));
        }
        catch (final DateTimeException e)
        {
            return Optional.empty();
        }
    }

    public static Optional<String> getId(final Optional<TimeZone> timeZone)
    {
        return timeZone.map(TimeZone::getID);
    }
}
