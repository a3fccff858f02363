/*
 * A value-returning task that may throw IOException.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context;

import java.io.IOException;

@FunctionalInterface
public interface QueristIOCallable<T>
{
    T call() throws IOException;
}
