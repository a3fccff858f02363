/*
 * Exposes a translated issue query: the full query, the part that matters for calculation, and its
 * subqueries by field and by group.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation;

import com.atlassian.rm.common.bridges.lucene.Query;

import java.util.Set;

public interface TranslatedIssueQuery
{
    Query getLuceneQuery();

    /**
     * The parts that filter what a schedule decides, for the calculation's documents.
     */
    Query getCalculationRelevantLuceneQuery();

    Set<String> getFieldsInQuery();

    Set<Query> getSubQueriesForField(String fieldName);

    Set<String> getGroupsInQuery();

    Set<Query> getSubQueriesForGroup(String group);

    boolean hasFilter();
}
