/*
 * An accessor that can check its readers and reopen any that were closed.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.jpo.issueloading.lucene.issue.common.LuceneAccessor;

import java.io.IOException;

public interface FailsafeLuceneAccessor extends LuceneAccessor
{
    void checkAndReopenClosedReaders() throws IOException;
}
