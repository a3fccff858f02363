/*
 * Pairs an index type with the store the index is kept in. Readers come from that store, and
 * writing goes through the store returned by getIndexStore.
 */
package com.atlassian.rm.jpo.issueloading.lucene.common;

import com.atlassian.rm.common.bridges.lucene.IndexReader;
import com.atlassian.rm.common.bridges.lucene.IndexStore;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.StoredIssueIndex;

import java.io.IOException;

public class DefaultStoredIssueIndex implements StoredIssueIndex
{
    private final IssueIndexType indexType;
    private final IndexStore indexStore;

    public DefaultStoredIssueIndex(final IssueIndexType indexType, final IndexStore indexStore)
    {
        this.indexType = indexType;
        this.indexStore = indexStore;
    }

    @Override
    public IssueIndexType getIndexType()
    {
        return indexType;
    }

    @Override
    public IndexReader openLuceneIndexReader() throws IOException
    {
        // Not cached: every call asks the store for a new reader, which the caller must close, as
        // IssueIndex requires.
        return indexStore.openReader();
    }

    @Override
    public IndexStore getIndexStore()
    {
        return indexStore;
    }
}
