/*
 * Immutable value read back from the plan custom field table, holding the plan id, the host custom
 * field id and the filtering flag.
 */
package com.atlassian.rm.jpo.core.plancustomfield.data;

/**
 * A host custom field a plan uses; issues may be filtered by it when filtering is allowed.
 */
public final class PlanCustomField
{
    private final long planId;
    private final long customFieldId;
    /**
     * The column can be null, and persistence reads a missing value as false.
     */
    private final boolean filteringAllowed;

    public PlanCustomField(final long planId, final long customFieldId, final boolean filteringAllowed)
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
