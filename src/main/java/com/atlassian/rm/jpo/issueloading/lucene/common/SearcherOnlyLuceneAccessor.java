/*
 * Wraps a bare IndexSearcher as a LuceneAccessor so a first pass can run without a reader stack.
 * Both reader maps are new empty maps on every call. No multi reader is offered, and close leaves
 * the searcher open for whoever passed it in.
 */
package com.atlassian.rm.jpo.issueloading.lucene.common;

import com.atlassian.rm.common.bridges.lucene.IndexReader;
import com.atlassian.rm.common.bridges.lucene.IndexSearcher;
import com.atlassian.rm.common.bridges.lucene.MultiIndexReader;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.LuceneAccessor;

import java.util.HashMap;
import java.util.Map;

class SearcherOnlyLuceneAccessor implements LuceneAccessor
{
    private final IndexSearcher searcher;

    SearcherOnlyLuceneAccessor (final IndexSearcher searcher)
    {
        this.searcher = searcher;
    }

    @Override
    public Map<IndexReader, IssueIndexType> getReaderMap()
    {
        return new HashMap<IndexReader, IssueIndexType>();
    }

    @Override
    public Map<IndexReader, IssueIndexType> getFullReaderStack()
    {
        return new HashMap<IndexReader, IssueIndexType>();
    }

    @Override
    public MultiIndexReader getMultiReader()
    {
        // Any caller that dereferences the multi reader from this accessor receives null.
        return null;
    }

    @Override
    public IndexSearcher getSearcher()
    {
        return searcher;
    }

    @Override
    public void close()
    {
        // Noop, we won't close the passed in searcher
    }
}
