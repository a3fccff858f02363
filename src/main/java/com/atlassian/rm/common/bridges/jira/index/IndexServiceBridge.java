/*
 * Connects the bridge's Lucene wrappers to the host index. It opens the host's issue index reader
 * wrapped in IndexReader, and turns a bridge Query back into the host's query-factory result
 * through query.lucene().
 */
package com.atlassian.rm.common.bridges.jira.index;

import com.atlassian.jira.issue.index.IssueIndexManager;
import com.atlassian.jira.jql.query.QueryFactoryResult;
import com.atlassian.rm.common.bridges.lucene.IndexReader;
import com.atlassian.rm.common.bridges.lucene.Query;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.common.bridges.jira.index.IndexServiceBridge")
public class IndexServiceBridge
{
    private final IssueIndexManager issueIndexManager;

    @Autowired
    IndexServiceBridge(final IssueIndexManager issueIndexManager)
    {
        this.issueIndexManager = issueIndexManager;
    }

    /**
     * A reader of the host's issue index as it is now; the caller closes it.
     */
    public IndexReader openIssueIndexReader() throws IOException
    {
        // Each call opens a new reader from the host. A failure to open propagates as IOException.
        return new IndexReader(issueIndexManager.openReader());
    }

    /**
     * The bridge's query as the host's answer to a query-language clause.
     */
    public QueryFactoryResult toQueryFactoryResult(final Query query)
    {
        return new QueryFactoryResult(query.lucene());
    }
}
