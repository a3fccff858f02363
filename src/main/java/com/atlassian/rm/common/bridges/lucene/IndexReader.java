/*
 * Wraps a Lucene reader: it opens searchers over it, loads stored documents either whole or
 * limited to named fields, and maps a document number of a composite reader to the leaf that holds
 * it. The leaf list and the leaves' start numbers are computed on the first such lookup and then
 * kept. Identity equality lets wrappers created at different times for the same leaf match.
 */
package com.atlassian.rm.common.bridges.lucene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.MapFieldSelector;
import org.apache.lucene.util.ReaderUtil;

/**
 * Equal to another bridge reader over the same Lucene reader, so readers met while collecting can
 * be looked up among the readers gathered from the top-level one.
 */
public class IndexReader
{
    final org.apache.lucene.index.IndexReader reader;
    private List<org.apache.lucene.index.IndexReader> subReaders;
    /**
     * Start document number of each leaf in the top-level numbering, parallel to subReaders.
     */
    private int[] docStarts;

    public IndexReader(final org.apache.lucene.index.IndexReader reader)
    {
        this.reader = reader;
    }

    public IndexSearcher openSearcher()
    {
        return new IndexSearcher(new org.apache.lucene.search.IndexSearcher(reader), this);
    }

    public Document getDocument(final int doc) throws IOException
    {
        return new Document(reader.document(doc));
    }

    public Document getDocument(final int doc, final List<String> fieldNames) throws IOException
    {
        // Only the named fields are loaded, and the others are absent from the returned document.
        return new Document(reader.document(doc, new MapFieldSelector(fieldNames)));
    }

    /**
     * The leaf reader holding the document with this number.
     */
    public IndexReader extractSubReaderForDoc(final int doc)
    {
        if (subReaders == null)
        {
            subReaders = new ArrayList<>();
            ReaderUtil.gatherSubReaders(subReaders, reader);
            docStarts = new int[subReaders.size()];
            // Each leaf starts where the previous one ended; for example, leaves with maxDoc 5 and
            // 3 give starts 0 and 5, and doc 6 then falls in the second leaf.
            for (int i = 1; i < docStarts.length; i++)
            {
                docStarts[i] = docStarts[i - 1] + subReaders.get(i - 1).maxDoc();
            }
        }
        return new IndexReader(subReaders.get(ReaderUtil.subIndex(doc, docStarts)));
    }

    public void extractAllReaders(final List<IndexReader> readers)
    {
        final List<org.apache.lucene.index.IndexReader> leaves = new ArrayList<>();
        ReaderUtil.gatherSubReaders(leaves, reader);
        for (final org.apache.lucene.index.IndexReader leaf : leaves)
        {
            readers.add(new IndexReader(leaf));
        }
    }

    public boolean isClosed()
    {
        // A reader whose reference count has fallen to zero through closing counts as closed.
        return reader.getRefCount() == 0;
    }

    public void close() throws IOException
    {
        reader.close();
    }

    @Override
    public boolean equals(final Object other)
    {
        return other instanceof IndexReader && reader == ((IndexReader) other).reader;
    }

    @Override
    public int hashCode()
    {
        return System.identityHashCode(reader);
    }

    @Override
    public String toString()
    {
        return reader.toString();
    }
}
