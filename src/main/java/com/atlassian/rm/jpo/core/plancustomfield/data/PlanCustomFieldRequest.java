/*
 * Immutable input for one new plan custom field row, and each getter supplies one column of the
 * insert.
 */
package com.atlassian.rm.jpo.core.plancustomfield.data;

public final class PlanCustomFieldRequest
{
    private final long planId;
    private final long customFieldId;
    /**
     * Always written as a definite value, so a false here is stored as false rather than left
     * null.
     */
    private final boolean filteringAllowed;

    public PlanCustomFieldRequest(final long planId, final long customFieldId, final boolean filteringAllowed)
    {
        this.planId = planId;
        this.customFieldId = customFieldId;
        this.filteringAllowed = filteringAllowed;
    }

    public long getPlanId()
    {
        return planId;
    }

    public long getCustomFieldId()
    {
        return customFieldId;
    }

    public boolean isFilteringAllowed()
    {
        return filteringAllowed;
    }
}
