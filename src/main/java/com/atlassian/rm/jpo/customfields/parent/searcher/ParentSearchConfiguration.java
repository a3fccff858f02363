package com.atlassian.rm.jpo.customfields.parent.searcher;

import com.atlassian.rm.jpo.core.hierarchy.data.HierarchyConfiguration;

/**
 * What a parent clause searches: its parent ids in their buckets, split along the hierarchy.
 */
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
