/*
 * Holds the parent issue ids that ParentSearchBucketsFactory has split by hierarchy level, with
 * one list for each way a child can point at its parent. The lists are stored as given and are not
 * copied. Each issue the factory handles goes into at most one of them.
 */
package com.atlassian.rm.jpo.customfields.parent.searcher;

import java.util.List;

public class ParentSearchBuckets
{
    private final List<Long> parentLinkIds;
    private final List<Long> epicLinkIds;
    private final List<Long> parentTaskIds;

    /**
     * Package-private, so the instances come from ParentSearchBucketsFactory in this package.
     */
    ParentSearchBuckets(final List<Long> parentLinkIds, final List<Long> epicLinkIds, final List<Long> parentTaskIds)
    {
        this.parentLinkIds = parentLinkIds;
        this.epicLinkIds = epicLinkIds;
        this.parentTaskIds = parentTaskIds;
    }

    /**
     * Issues above the epic level, whose children point at them through the parent link.
     */
    public List<Long> getParentLinkIds()
    {
        return parentLinkIds;
    }

    /**
     * Epics, whose children point at them through the epic link.
     */
    public List<Long> getEpicLinkBucket()
    {
        return epicLinkIds;
    }

    /**
     * Issues of the story level, whose sub-tasks point at them as parent task.
     */
    public List<Long> getParentTaskBucket()
    {
        return parentTaskIds;
    }
}
