/*
 * Turns an int of day bits into a WeekdayConfiguration and back: fromInteger checks and wraps the
 * int, isWorkingDay tests one bit, and toNullableInteger rebuilds the int from any configuration.
 */
package com.atlassian.rm.jpo.core.plan.data;

import com.atlassian.rm.common.basics.validation.DataValidationException;

import java.time.DayOfWeek;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Stored as a bit set with one bit per day, Monday the lowest.
 */
public final class DefaultWeekdayConfiguration implements WeekdayConfiguration
{
    /**
     * 127, the low seven bits, one for each day.
     */
    private static final int ALL_DAYS = (1 << 7) - 1;

    private final int days;

    private DefaultWeekdayConfiguration(final int days)
    {
        this.days = days;
    }

    public static DefaultWeekdayConfiguration fromInteger(final int days) throws DataValidationException
    {
        // Any bit above the seventh is rejected, and so is every negative int; 0 passes and means
        // no working days. For example 31 (Monday to Friday) passes and 128 throws.
        if ((days & ~ALL_DAYS) != 0)
        {
            throw new DataValidationException("Invalid weekday configuration: " + days);
        }
        return new DefaultWeekdayConfiguration(days);
    }

    @Nullable
    public static Integer toNullableInteger(final Optional<WeekdayConfiguration> configuration)
    {
        return configuration.map(value -> {
            int days = 0;
            // Asks the configuration about each of the seven days, so any implementation maps to
            // the same bits.
            for (final DayOfWeek day : DayOfWeek.values())
            {
                days |= value.isWorkingDay(day) ? bit(day) : 0;
            }
            return days;
        }).orElse(null);
    }

    @Override
    public boolean isWorkingDay(final DayOfWeek day)
    {
        return (days & bit(day)) != 0;
    }

    private static int bit(final DayOfWeek day)
    {
        // DayOfWeek values run from 1 for Monday to 7 for Sunday, so Monday maps to bit 1 and
        // Sunday to bit 64.
        return 1 << (day.getValue() - 1);
    }
}
