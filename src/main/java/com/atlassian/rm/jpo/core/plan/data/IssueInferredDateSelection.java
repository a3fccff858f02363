/*
 * Lists the choices for inferred issue dates with their stored numeric ids, and maps between ids
 * and constants through NumericIds.
 */
package com.atlassian.rm.jpo.core.plan.data;

import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Which dates an issue without own dates is shown with.
 */
public enum IssueInferredDateSelection implements NumericIds.Numbered
{
    NONE(0),
    VIEW_SPRINT_DATES_WHEN_DATE_FIELDS_NOT_SET(1);

    private final int numericId;

    IssueInferredDateSelection(final int numericId)
    {
        this.numericId = numericId;
    }

    @Override
    public int getNumericId()
    {
        return numericId;
    }

    public static Optional<IssueInferredDateSelection> parseNullable(@Nullable final Integer id)
    {
        // Null, or any id other than 0 or 1, gives an empty Optional instead of an error.
        return NumericIds.parse(IssueInferredDateSelection.class, id);
    }

    public static Optional<Integer> toOptionalId(final Optional<IssueInferredDateSelection> value)
    {
        return NumericIds.toOptionalId(value);
    }
}
