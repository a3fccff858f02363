/*
 * Combines the per-source queries into one query that any of them can satisfy, and keeps the
 * per-source map.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issuesource;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;

import java.util.Map;

class DefaultIssueSourceTranslationResult implements IssueSourceTranslationResult
{
    private final Query fullQuery;
    private final Map<IssueSourceDescription, Query> issueSourceQueryMap;

    DefaultIssueSourceTranslationResult(final Query.Factory factory, final Map<IssueSourceDescription, Query> issueSourceQueryMap)
    {
        // Each source query is added as an optional subquery, so any one match is enough.
        final Query.Builder builder = factory.createQueryBuilder();
        issueSourceQueryMap.values().forEach(builder::addOptionalSubQuery);
        // Built once here, so later changes to the map do not reach the full query.
        this.fullQuery = builder.build();
        this.issueSourceQueryMap = issueSourceQueryMap;
    }

    @Override
    public Query getFullQuery()
    {
        return fullQuery;
    }

    @Override
    public Map<IssueSourceDescription, Query> getIssueSourceQueryMap()
    {
        return issueSourceQueryMap;
    }
}
