/*
 * Wraps the ParentSearchBuckets of one parent field search for callers that read them through
 * getSearchBuckets.
 */
package com.atlassian.rm.jpo.customfields.parent.searcher;

import com.atlassian.rm.jpo.core.hierarchy.data.HierarchyConfiguration;

public class ParentSearchConfiguration
{
    private final ParentSearchBuckets searchBuckets;

    public ParentSearchConfiguration(final ParentSearchBuckets searchBuckets, final HierarchyConfiguration hierarchyConfiguration)
    {
        this.searchBuckets = searchBuckets;
    }

    public ParentSearchBuckets getSearchBuckets()
    {
        return searchBuckets;
    }
}
