/*
 * Holds one issue's query results from each index type, keyed by type, under the issue's id.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.common;

import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueIndexQueryResultList;

import java.util.Map;

public record IssueCombinedQueryResult(String getId, Map<IssueIndexType, IssueIndexQueryResultList> getResults)
{
}
