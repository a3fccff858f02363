/*
 * Names the dependency scheduling modes with the numeric ids they are stored as, and converts
 * between the two through NumericIds.
 */
package com.atlassian.rm.jpo.core.plan.data;

import java.util.Optional;

/**
 * Whether dependent issues are scheduled one after the other or may overlap.
 */
public enum DependencyModeOption implements NumericIds.Numbered
{
    Sequential(0),
    Overlapping(1);

    private final int numericId;

    DependencyModeOption(final int numericId)
    {
        this.numericId = numericId;
    }

    @Override
    public int getNumericId()
    {
        return numericId;
    }

    public static Optional<DependencyModeOption> parse(final Optional<Integer> id)
    {
        // Unwraps the Optional into a nullable Integer for NumericIds.parse; an empty input, or
        // any id other than 0 or 1, gives an empty result.
        return NumericIds.parse(DependencyModeOption.class, id.orElse(null));
    }

    public static Optional<Integer> toOptionalId(final Optional<DependencyModeOption> value)
    {
        return NumericIds.toOptionalId(value);
    }
}
