/*
 * A result of type T, with whether more results exist beyond it.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

public interface LimitedIssueLuceneQueryResult<T>
{
    T getResult();

    boolean hasMore();
}
