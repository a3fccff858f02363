/*
 * Holds a translated issue query together with its subqueries, grouped by field and by group. The
 * maps are kept as given.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation;

import com.atlassian.rm.common.bridges.lucene.Query;

import java.util.Map;
import java.util.Set;

record DefaultTranslatedIssueQuery(Query getLuceneQuery, Query getCalculationRelevantLuceneQuery, Map<String, Set<Query>> queriesByField,
                                   Map<String, Set<Query>> queriesByGroup) implements TranslatedIssueQuery
{
    @Override
    public Set<String> getFieldsInQuery()
    {
        return queriesByField.keySet();
    }

    @Override
    public Set<Query> getSubQueriesForField(final String fieldName)
    {
        // For a field that is not in the query, Map.get gives null rather than an empty set.
        return queriesByField.get(fieldName);
    }

    @Override
    public Set<String> getGroupsInQuery()
    {
        return queriesByGroup.keySet();
    }

    @Override
    public Set<Query> getSubQueriesForGroup(final String group)
    {
        // Likewise gives null for an unknown group.
        return queriesByGroup.get(group);
    }

    @Override
    public boolean hasFilter()
    {
        // Looks only at the field map, so groups alone never count as a filter.
        return !queriesByField.isEmpty();
    }
}
