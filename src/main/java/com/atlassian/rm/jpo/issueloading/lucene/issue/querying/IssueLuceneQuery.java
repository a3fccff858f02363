package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.TranslatedIssueQuery;

import java.util.Optional;
import java.util.Set;

/**
 * A full issue query together with its parts.
 */
public interface IssueLuceneQuery
{
    /**
     * the full plan query
     */
    Query getFullQuery();

    /**
     * the full query without filter (useful for "count" queries)
     */
    Query getFullQueryWithoutFilter();

    /**
     * Base query. Contains the scenario limitation and permission check and the marker queries.
     */
    Query getBaseQuery();

    /**
     * Base Query without Permission Check
     */
    Query getBaseQueryWithoutPermissions();

    /**
     * Contains only the Permission Query if permissions are enabled
     */
    Optional<Query> getPermissionQuery();

    /**
     * Permission query restricted to scenario data
     */
    Optional<Query> getScenarioOnlyPermissionQuery();

    /**
     * Contains the filter query (only) if one is active
     */
    TranslatedIssueQuery getFilterQuery();

    /**
     * Returns the query corresponding to the given issue source
     */
    Optional<Query> getQueryForIssueSource(IssueSource issueSource);

    /**
     * Returns extracted Lucene fields that are used in this query
     */
    Set<String> getFieldsInQuery();

    /**
     * Returns all subqueries (particular term) for the given field
     */
    Set<Query> getSubQueriesForField(String fieldName);

    /**
     * Returns all possible filter groups
     */
    Set<String> getFilterGroups();

    /**
     * Returns all queries that are associated with the given filter group
     */
    Set<Query> getFilterGroupQuery(String filterGroup);
}
