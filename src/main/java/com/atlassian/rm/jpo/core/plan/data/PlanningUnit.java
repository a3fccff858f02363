/*
 * Maps estimate units to stored numeric ids; unlike the other option enums, its parser fails
 * instead of returning empty.
 */
package com.atlassian.rm.jpo.core.plan.data;

import com.atlassian.rm.common.basics.validation.DataValidationException;

import javax.annotation.Nullable;

/**
 * The unit a plan's estimates are given in.
 */
public enum PlanningUnit implements NumericIds.Numbered
{
    StoryPoints(0),
    Days(1),
    Hours(2);

    private final int numericId;

    PlanningUnit(final int numericId)
    {
        this.numericId = numericId;
    }

    @Override
    public int getNumericId()
    {
        return numericId;
    }

    public static PlanningUnit parse(@Nullable final Integer id) throws DataValidationException
    {
        // Null or an unknown id throws, so parse(1) gives Days while parse(3) and parse(null)
        // throw DataValidationException.
        return NumericIds.parse(PlanningUnit.class, id).orElseThrow(() -> new DataValidationException("Unknown planning unit: " + id));
    }
}
