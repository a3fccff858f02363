/*
 * Pairs a custom field id with a filtering flag. After construction only the id can change,
 * through setId, which also accepts null; the flag is final.
 */
package com.atlassian.rm.jp.core.importexport.data;

/**
 * A custom field of a plan; the id is rewritten to the importing host's field, null when it has none.
 */
public class PlanCustomFieldData
{
    private Long id;
    private final boolean filteringAllowed;

    public PlanCustomFieldData(final Long id, final boolean filteringAllowed)
    {
        this.id = id;
        this.filteringAllowed = filteringAllowed;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(final Long id)
    {
        this.id = id;
    }

    public boolean isFilteringAllowed()
    {
        return filteringAllowed;
    }
}
