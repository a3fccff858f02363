/*
 * Holds the parts of one translated issue query. These are the full query with and without the
 * filter, the base query with and without permissions, the optional permission and scenario-only
 * permission queries, the translated filter, a query per issue source, and sub-queries grouped by
 * field and by filter group. Every getter returns the object it was given. Maps and sets are
 * stored without copying, so later changes to them by their creator or by a caller show through
 * this object.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.TranslatedIssueQuery;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

class DefaultIssueLuceneQuery implements IssueLuceneQuery
{
    private final Query fullQuery;
    private final Query fullQueryWithoutFilter;
    private final Query baseQuery;
    private final Query baseQueryWithoutPermissions;
    private final Optional<Query> permissionQuery;
    private final Optional<Query> scenarioOnlyPermissionQuery;
    private final TranslatedIssueQuery filterQuery;
    /**
     * This map is keyed by IssueSourceDescription, while getQueryForIssueSource looks it up with
     * an IssueSource.
     */
    private final Map<IssueSourceDescription, Query> issueSourceQueryMap;
    private final Map<String, Set<Query>> queriesByField;
    private final Map<String, Set<Query>> queriesByFilterGroup;

    DefaultIssueLuceneQuery (
            final Query fullQuery,
            final Query fullQueryWithoutFilter,
            final Query baseQuery,
            final Query baseQueryWithoutPermissions,
            final Optional<Query> permissionQuery,
            final Optional<Query> scenarioOnlyPermissionQuery,
            final TranslatedIssueQuery filterQuery,
            final Map<IssueSourceDescription, Query> issueSourceQueryMap,
            final Map<String, Set<Query>> queriesByField,
            final Map<String, Set<Query>> queriesByFilterGroup)
    {
        this.fullQuery = fullQuery;
        this.fullQueryWithoutFilter = fullQueryWithoutFilter;
        this.baseQuery = baseQuery;
        this.baseQueryWithoutPermissions = baseQueryWithoutPermissions;
        this.permissionQuery = permissionQuery;
        this.scenarioOnlyPermissionQuery = scenarioOnlyPermissionQuery;
        this.filterQuery = filterQuery;
        this.issueSourceQueryMap = issueSourceQueryMap;
        this.queriesByField = queriesByField;
        this.queriesByFilterGroup = queriesByFilterGroup;
    }

    @Override
    public Query getFullQuery()
    {
        return fullQuery;
    }

    @Override
    public Query getFullQueryWithoutFilter()
    {
        return fullQueryWithoutFilter;
    }

    @Override
    public Query getBaseQuery()
    {
        return baseQuery;
    }

    @Override
    public Query getBaseQueryWithoutPermissions()
    {
        return baseQueryWithoutPermissions;
    }

    @Override
    public Optional<Query> getPermissionQuery()
    {
        return permissionQuery;
    }

    @Override
    public Optional<Query> getScenarioOnlyPermissionQuery()
    {
        return scenarioOnlyPermissionQuery;
    }

    @Override
    public TranslatedIssueQuery getFilterQuery()
    {
        return filterQuery;
    }

    @Override
    public Optional<Query> getQueryForIssueSource (final IssueSource issueSource)
    {
        // Whether an IssueSource finds its entry depends on the key objects' equals and hashCode.
        // A source with no entry gives an empty Optional.
        return Optional.ofNullable (issueSourceQueryMap.get (issueSource));
    }

    @Override
    public Set<String> getFieldsInQuery ()
    {
        // Returns the map's own key set, not a copy.
        return queriesByField.keySet ();
    }

    @Override
    public Set<Query> getSubQueriesForField (final String field)
    {
        // For a field that is not a key, Map.get returns null rather than an empty set, so check
        // getFieldsInQuery first.
        return queriesByField.get (field);
    }

    @Override
    public Set<String> getFilterGroups ()
    {
        // Like the field keys, these group names are the map's own key set.
        return queriesByFilterGroup.keySet ();
    }

    @Override
    public Set<Query> getFilterGroupQuery (final String group)
    {
        // An unknown group gives null, not an empty set, so check getFilterGroups first.
        return queriesByFilterGroup.get (group);
    }

}
