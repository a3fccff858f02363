/*
 * Keeps an index in a memory directory and opens writers and readers over it, both using the
 * shared version and analyzer. Lucene's corrupt-index errors come out as this package's
 * CorruptIndexException. A reader sees only what a writer has committed, and closing the writer
 * commits.
 */
package com.atlassian.rm.common.bridges.lucene;

import java.io.IOException;

import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;

/**
 * An index held in memory.
 */
public class IndexStore
{
    private final Directory directory;

    IndexStore(final Directory directory)
    {
        this.directory = directory;
    }

    public IndexWriter openWriter() throws IOException
    {
        try
        {
            // Opening the writer creates the index when the directory holds none yet.
            return new IndexWriter(new org.apache.lucene.index.IndexWriter(directory,
                    new IndexWriterConfig(LuceneConstants.VERSION, LuceneConstants.ANALYZER)));
        }
        catch (final org.apache.lucene.index.CorruptIndexException e)
        {
            throw new CorruptIndexException(e);
        }
    }

    public IndexReader openReader() throws IOException
    {
        try
        {
            return new IndexReader(org.apache.lucene.index.IndexReader.open(directory));
        }
        catch (final org.apache.lucene.index.CorruptIndexException e)
        {
            throw new CorruptIndexException(e);
        }
    }

    public static class Factory
    {
        public IndexStore create()
        {
            return new IndexStore(new RAMDirectory());
        }
    }
}
