/*
 * A value-returning task that throws no checked exception.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context;

@FunctionalInterface
public interface QueristCallable<T>
{
    T call();
}
