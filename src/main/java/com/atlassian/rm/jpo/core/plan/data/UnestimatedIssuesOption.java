/*
 * Lists the ways of handling unestimated issues with their stored numeric ids, and converts ids
 * and constants through NumericIds.
 */
package com.atlassian.rm.jpo.core.plan.data;

import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Whether issues without an estimate are shown as they are or scheduled by custom dates.
 */
public enum UnestimatedIssuesOption implements NumericIds.Numbered
{
    Show(0),
    Custom(1);

    private final int numericId;

    UnestimatedIssuesOption(final int numericId)
    {
        this.numericId = numericId;
    }

    @Override
    public int getNumericId()
    {
        return numericId;
    }

    public static Optional<UnestimatedIssuesOption> parseNullable(@Nullable final Integer id)
    {
        // Null, or any id other than 0 or 1, gives an empty Optional instead of an error;
        // parseNullable(1) gives Custom.
        return NumericIds.parse(UnestimatedIssuesOption.class, id);
    }

    public static Optional<Integer> toOptionalId(final Optional<UnestimatedIssuesOption> value)
    {
        return NumericIds.toOptionalId(value);
    }
}
