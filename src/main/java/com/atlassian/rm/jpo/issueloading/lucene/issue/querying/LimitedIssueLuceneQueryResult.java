package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

/**
 * A query's results up to its limit, and whether there were more.
 */
public interface LimitedIssueLuceneQueryResult<T>
{
    T getResult();

    boolean hasMore();
}
