/*
 * Adds documents to one index and deletes documents from it; the changes become visible to newly
 * opened readers once close commits them.
 */
package com.atlassian.rm.common.bridges.lucene;

import java.io.IOException;

public class IndexWriter
{
    private final org.apache.lucene.index.IndexWriter writer;

    IndexWriter(final org.apache.lucene.index.IndexWriter writer)
    {
        this.writer = writer;
    }

    public void addDocument(final Document document) throws IOException
    {
        writer.addDocument(document.document);
    }

    public void deleteDocuments(final Query query) throws IOException
    {
        // Removes every document that the query matches.
        writer.deleteDocuments(query.lucene());
    }

    public void close() throws IOException
    {
        writer.close();
    }
}
