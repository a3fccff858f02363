/*
 * Gives one query its readers, each tagged with its index type, plus the reader over all of them
 * and its searcher. close releases these when the query is done.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.common;

import com.atlassian.rm.common.bridges.lucene.IndexReader;
import com.atlassian.rm.common.bridges.lucene.IndexSearcher;
import com.atlassian.rm.common.bridges.lucene.MultiIndexReader;

import java.io.IOException;
import java.util.Map;

public interface LuceneAccessor
{
    Map<IndexReader, IssueIndexType> getReaderMap();

    Map<IndexReader, IssueIndexType> getFullReaderStack();

    MultiIndexReader getMultiReader();

    IndexSearcher getSearcher();

    void close() throws IOException;
}
