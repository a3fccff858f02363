/*
 * Holds a LuceneAccessor that is opened through the factory over a fixed set of issue indices, and
 * is reopened when needed. The getters forward to the current accessor. Until
 * checkAndReopenClosedReaders has run once, that accessor is null, so the check must come before
 * any getter. Each reopen closes the current accessor and asks the factory for a new one over the
 * same indices.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.common.bridges.lucene.IndexReader;
import com.atlassian.rm.common.bridges.lucene.IndexSearcher;
import com.atlassian.rm.common.bridges.lucene.MultiIndexReader;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndex;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.LuceneAccessor;
import com.google.common.base.Joiner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Only the index readers are checked for being closed; if any of them is closed,
 * the whole underlying accessor is reopened.
 */
public class DefaultFailsafeLuceneAccessor implements FailsafeLuceneAccessor
{

    private static final Log LOGGER = Log.with (DefaultFailsafeLuceneAccessor.class);

    private final LuceneAccessorFactory factory;
    private final Iterable<IssueIndex> issueIndices;
    /**
     * Stays null until the first check, and is replaced by each reinit.
     */
    private LuceneAccessor luceneAccessor;


    DefaultFailsafeLuceneAccessor (final LuceneAccessorFactory factory, final Iterable<IssueIndex> issueIndices)
    {
        this.factory = factory;
        this.issueIndices = issueIndices;
    }

    @Override
    public Map<IndexReader, IssueIndexType> getReaderMap()
    {
        // Forwards to the current accessor and throws NullPointerException if no check has opened
        // one yet.
        return luceneAccessor.getReaderMap();
    }

    @Override
    public Map<IndexReader, IssueIndexType> getFullReaderStack()
    {
        return luceneAccessor.getFullReaderStack();
    }

    @Override
    public MultiIndexReader getMultiReader()
    {
        return luceneAccessor.getMultiReader();
    }

    @Override
    public IndexSearcher getSearcher()
    {
        return luceneAccessor.getSearcher();
    }

    @Override
    public void close() throws IOException
    {
        // Does nothing when no accessor has been opened yet.
        if (luceneAccessor != null)
        {
            luceneAccessor.close();
        }
    }

    @Override
    public void checkAndReopenClosedReaders() throws IOException
    {
        // The first call always opens the accessor.
        if (luceneAccessor == null)
        {
            reinit();
        }
        else
        {
            // The check scans the full reader stack, not only the reader map.
            final List<IssueIndexType> closedIndexReaders = getClosedIndexReaders();
            if (closedIndexReaders.size() > 0)
            {
                // The message lists the index types of the closed readers, joined with commas.
                LOGGER.warn ("The following index readers are closed: '%s'. Reinitializing lucene index accessors for JPO querying...",
                        Joiner.on (",").join (closedIndexReaders));
                reinit();
            }
        }
    }

    private void reinit() throws IOException
    {
        // The old accessor is closed first. If factory.open then throws, the field still holds the
        // closed accessor, so the next check opens again.
        close();
        this.luceneAccessor = factory.open (issueIndices);
    }

    private List<IssueIndexType> getClosedIndexReaders()
    {
        final List<IssueIndexType> closedReaders = new ArrayList<IssueIndexType>();
        // Each closed reader adds its type, so the same type can appear more than once.
        for (final Map.Entry<IndexReader, IssueIndexType> entry : luceneAccessor.getFullReaderStack().entrySet())
        {
            if (entry.getKey().isClosed())
            {
                closedReaders.add (entry.getValue());
            }
        }
        return closedReaders;
    }

}
