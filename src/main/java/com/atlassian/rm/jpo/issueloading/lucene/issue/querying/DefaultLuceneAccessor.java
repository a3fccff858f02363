/*
 * Holds the readers, the reader over all of them, and the searcher used by one query, all built by
 * the caller, and closes them when asked. The two maps tag each reader with its index type and are
 * neither copied nor checked here.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.common.bridges.lucene.IndexReader;
import com.atlassian.rm.common.bridges.lucene.IndexSearcher;
import com.atlassian.rm.common.bridges.lucene.MultiIndexReader;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.LuceneAccessor;

import java.io.IOException;
import java.util.Map;

class DefaultLuceneAccessor implements LuceneAccessor
{
    private final Map<IndexReader, IssueIndexType> readerMap;
    private final Map<IndexReader, IssueIndexType> fullReaderStack;
    private final MultiIndexReader multiReader;
    private final IndexSearcher searcher;

    DefaultLuceneAccessor(final Map<IndexReader, IssueIndexType> readerMap, final Map<IndexReader, IssueIndexType> fullReaderStack,
            final MultiIndexReader multiReader, final IndexSearcher searcher)
    {
        this.readerMap = readerMap;
        this.fullReaderStack = fullReaderStack;
        this.multiReader = multiReader;
        this.searcher = searcher;
    }

    @Override
    public Map<IndexReader, IssueIndexType> getReaderMap()
    {
        return readerMap;
    }

    @Override
    public Map<IndexReader, IssueIndexType> getFullReaderStack()
    {
        return fullReaderStack;
    }

    @Override
    public MultiIndexReader getMultiReader()
    {
        return multiReader;
    }

    @Override
    public IndexSearcher getSearcher()
    {
        return searcher;
    }

    /**
     * Closing the reader over all indices closes the readers of each index too.
     */
    @Override
    public void close() throws IOException
    {
        // The searcher closes before the reader it searches. After close, none of the objects the
        // getters return may be used.
        searcher.close();
        multiReader.close();
    }
}
