/*
 * A query result paired with a flag for whether more results remain.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

record DefaultLimitedIssueLuceneQueryResult<T>(T getResult, boolean hasMore) implements LimitedIssueLuceneQueryResult<T>
{
}
