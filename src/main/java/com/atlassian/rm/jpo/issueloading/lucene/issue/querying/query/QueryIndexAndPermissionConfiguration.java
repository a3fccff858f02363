package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.query;

import com.atlassian.rm.jpo.core.issue.querying.QueryPermissionSettings;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;

import java.util.Set;

/**
 * The indices a query joins to the host's, and whose view it takes.
 */
public record QueryIndexAndPermissionConfiguration(Set<IssueIndexType> additionalIndices, QueryPermissionSettings getPermissionSettings)
{
    public boolean hasIndex(final IssueIndexType indexType)
    {
        return additionalIndices.contains(indexType);
    }
}
