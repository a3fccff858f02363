/*
 * Holds which extra indices a query consults and whose permissions apply; hasIndex tests whether
 * the set contains an index.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.query;

import com.atlassian.rm.jpo.core.issue.querying.QueryPermissionSettings;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;

import java.util.Set;

public record QueryIndexAndPermissionConfiguration(Set<IssueIndexType> additionalIndices, QueryPermissionSettings getPermissionSettings)
{
    public boolean hasIndex(final IssueIndexType indexType)
    {
        return additionalIndices.contains(indexType);
    }
}
