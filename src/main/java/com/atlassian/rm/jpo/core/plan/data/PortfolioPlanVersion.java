/*
 * Lists the plan versions with the numeric ids they are stored under, and formats an optional
 * version as its id.
 */
package com.atlassian.rm.jpo.core.plan.data;

import java.util.Optional;

/**
 * The generation of planning a plan was made for; Portfolio2 plans are the classic ones.
 */
public enum PortfolioPlanVersion implements NumericIds.Numbered
{
    /**
     * Ids are 2 and 3, not 0-based, so toOptionalId(Optional.of(Portfolio3)) gives Optional.of(3).
     */
    Portfolio2(2),
    Portfolio3(3);

    private final int numericId;

    PortfolioPlanVersion(final int numericId)
    {
        this.numericId = numericId;
    }

    @Override
    public int getNumericId()
    {
        return numericId;
    }

    public static Optional<Integer> toOptionalId(final Optional<PortfolioPlanVersion> value)
    {
        return NumericIds.toOptionalId(value);
    }
}
