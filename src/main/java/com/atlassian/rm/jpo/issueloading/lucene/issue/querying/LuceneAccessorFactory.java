/*
 * Opens a reader for each given issue index, tags it with its index type, combines the top-level
 * readers into one multi-reader with a searcher, and bundles these into a DefaultLuceneAccessor. A
 * second map also registers every nested sub-reader under its parent's index type.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.common.bridges.lucene.IndexReader;
import com.atlassian.rm.common.bridges.lucene.IndexSearcher;
import com.atlassian.rm.common.bridges.lucene.MultiIndexReader;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndex;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.LuceneAccessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * a factory which allows to open indexes and return the appropriate LuceneAccessor
 */
@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.LuceneAccessorFactory")
public class LuceneAccessorFactory
{
    private final EnvironmentIndexService indexService;

    @Autowired
    public LuceneAccessorFactory(final EnvironmentIndexService indexService)
    {
        this.indexService = indexService;
    }

    /**
     * opens the indexes and returns you a LuceneAccessor, if one of the involved indices has an error while
     * opening, it will throw an exception.
     *
     * @param indices indices to read from
     * @return lucene accessor
     * @throws IOException if one of the indices couldn't be opened
     */
    public LuceneAccessor open(final Iterable<IssueIndex> indices) throws IOException
    {
        final Map<IndexReader, IssueIndexType> readerMap = createIndexReaderMap(indices);
        // This map lets a nested reader be traced back to the type of the index it came from.
        final Map<IndexReader, IssueIndexType> fullReaderStack = createFullStackSubReaderMap(readerMap);
        // Only the top-level readers feed the multi-reader; nested readers appear only in the
        // lookup map.
        final MultiIndexReader multiReader = createIndexReader(readerMap);
        final IndexSearcher searcher = multiReader.openSearcher();
        return new DefaultLuceneAccessor(readerMap, fullReaderStack, multiReader, searcher);
    }

    /**
     * Any IOException while opening an index aborts the whole open call. Readers are HashMap keys,
     * so the same reader object returned twice keeps only the last type.
     */
    private Map<IndexReader, IssueIndexType> createIndexReaderMap(Iterable<IssueIndex> indices) throws IOException
    {
        final Map<IndexReader, IssueIndexType> readerMap = new HashMap<>();
        for (final IssueIndex index : indices)
        {
            readerMap.put(index.openLuceneIndexReader(), index.getIndexType());
        }
        return readerMap;
    }


    private Map<IndexReader, IssueIndexType> createFullStackSubReaderMap(final Map<IndexReader, IssueIndexType> baseMap)
    {
        Map<IndexReader, IssueIndexType> fullMap = new HashMap<>();
        for (final Map.Entry<IndexReader, IssueIndexType> entry : baseMap.entrySet())
        {
            fullMap.put(entry.getKey(), entry.getValue());
            final List<IndexReader> subReaders = new ArrayList<>();
            // extractAllReaders fills the list in place, and each nested reader found inherits the
            // type of the top-level reader it belongs to.
            entry.getKey().extractAllReaders(subReaders);
            for (final IndexReader subReader : subReaders)
            {
                fullMap.put(subReader, entry.getValue());
            }
        }
        return fullMap;
    }


    private MultiIndexReader createIndexReader(final Map<IndexReader, IssueIndexType> indexReaderMap) throws IOException
    {
        return indexService.makeMultiIndexReader(indexReaderMap.keySet());
    }
}
