/*
 * Wraps the host's issue index as an IssueIndex of type CORE. The index service is reached through
 * the bridge proxy each time a reader is opened, not when the index object is created.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.common;

import com.atlassian.rm.common.bridges.jira.index.IndexServiceBridgeProxy;
import com.atlassian.rm.common.bridges.lucene.IndexReader;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexFactory")
public class IssueIndexFactory
{
    private final IndexServiceBridgeProxy indexServiceBridgeProxy;

    @Autowired
    IssueIndexFactory(final IndexServiceBridgeProxy indexServiceBridgeProxy)
    {
        this.indexServiceBridgeProxy = indexServiceBridgeProxy;
    }

    /**
     * The host's issue index; each reader opened from it sees the index as it is at that moment.
     */
    public IssueIndex createCoreIssueIndex()
    {
        return new IssueIndex()
        {
            @Override
            public IssueIndexType getIndexType()
            {
                return IssueIndexType.CORE;
            }

            @Override
            public IndexReader openLuceneIndexReader() throws IOException
            {
                // get() runs per reader, so the returned index object holds no reader of its own.
                // Each call gives a new reader, which the caller closes.
                return indexServiceBridgeProxy.get().openIssueIndexReader();
            }
        };
    }
}
