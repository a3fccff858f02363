package com.atlassian.rm.jpo.issueloading.lucene.issue.common;

import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueIndexQueryResultList;

import java.util.Map;

/**
 * What the documents of one issue gave, by the index each comes from.
 */
public record IssueCombinedQueryResult(String getId, Map<IssueIndexType, IssueIndexQueryResultList> getResults)
{
}
