/*
 * Lists the scheduler's reporting levels with their stored numeric ids, and converts ids and
 * constants through NumericIds.
 */
package com.atlassian.rm.jpo.core.plan.data;

import java.util.Optional;

import javax.annotation.Nullable;

/**
 * How much the scheduler reports about its decisions.
 */
public enum SchedulingVerbosity implements NumericIds.Numbered
{
    Minimal(0),
    Normal(1),
    Verbose(2);

    private final int numericId;

    SchedulingVerbosity(final int numericId)
    {
        this.numericId = numericId;
    }

    @Override
    public int getNumericId()
    {
        return numericId;
    }

    public static Optional<SchedulingVerbosity> parseNullable(@Nullable final Integer id)
    {
        // Null, or any id outside 0 to 2, gives an empty Optional instead of an error;
        // parseNullable(2) gives Verbose.
        return NumericIds.parse(SchedulingVerbosity.class, id);
    }

    public static Optional<Integer> toOptionalId(final Optional<SchedulingVerbosity> value)
    {
        return NumericIds.toOptionalId(value);
    }
}
