package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.jpo.issueloading.lucene.issue.common.LuceneAccessor;

import java.io.IOException;

/**
 * An accessor that opens its indices again when one of their readers was closed.
 */
public interface FailsafeLuceneAccessor extends LuceneAccessor
{
    void checkAndReopenClosedReaders() throws IOException;
}
