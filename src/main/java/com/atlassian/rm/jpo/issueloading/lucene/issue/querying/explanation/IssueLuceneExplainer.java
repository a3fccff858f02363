/*
 * Match questions for one query, answered per document: fields, issue sources, single sub-queries,
 * any document of a set, and every sub-query at once.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneQuery;

import java.util.Map;
import java.util.Set;

/**
 * Which documents match each part of a loading query, worked out once per query.
 */
public interface IssueLuceneExplainer
{
    /**
     * The filtered fields whose every part matches the document.
     */
    Set<String> getMatchedFields(IssueLuceneQuery query, int document);

    Set<Long> getMatchedIssueSources(IssueLuceneQuery query, Iterable<IssueSource> issueSources, int document);

    boolean matches(Query subQuery, int document);

    boolean matchesAny(Query subQuery, Set<Integer> documents);

    /**
     * Sub-queries mapped to whether each matches the document.
     */
    Map<Query, Boolean> getSubQueryMatchMap(int document);
}
