/*
 * Holds the input for restructuring a plan. The fields are stored exactly as passed, with no copy
 * and no null check.
 */
package com.atlassian.rm.jpo.core.plan;

import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;

import java.util.Map;
import java.util.Set;

/**
 * Changes where a plan takes its issues from: the sources to remove by id and the sources to add by a reference of
 * the caller's.
 */
public final class RestructurePlanRequest
{
    private final long planId;
    /**
     * Ids of existing issue sources of the plan. An empty set means nothing is removed, because
     * RestructurePlanActionFactory then skips its delete.
     */
    private final Set<Long> removedIssueSourceIds;
    private final Map<Long, IssueSourceDescription> addedIssueSources;

    public RestructurePlanRequest(final long planId, final Set<Long> removedIssueSourceIds,
                                  final Map<Long, IssueSourceDescription> addedIssueSources)
    {
        this.planId = planId;
        this.removedIssueSourceIds = removedIssueSourceIds;
        this.addedIssueSources = addedIssueSources;
    }

    public long getPlanId()
    {
        return planId;
    }

    public Set<Long> getRemovedIssueSourceIds()
    {
        return removedIssueSourceIds;
    }

    public Map<Long, IssueSourceDescription> getAddedIssueSources()
    {
        return addedIssueSources;
    }
}
