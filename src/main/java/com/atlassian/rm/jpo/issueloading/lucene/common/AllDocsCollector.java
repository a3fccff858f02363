/*
 * Collects the global number of every document the search hands it into a set, with no ordering or
 * grouping.
 */
package com.atlassian.rm.jpo.issueloading.lucene.common;

import com.atlassian.rm.common.bridges.lucene.DocumentConsumer;
import com.atlassian.rm.common.bridges.lucene.IndexReader;

import java.util.HashSet;
import java.util.Set;

public class AllDocsCollector implements DocumentConsumer
{
    private final Set<Integer> docs = new HashSet<Integer>();

    public Set<Integer> getDocs()
    {
        return docs;
    }

    @Override
    public void consume (final IndexReader reader, final int positionBase, int unbasedPosition)
    {
        // The segment base is added to the per-reader position, so base 1000 and position 7 record
        // doc 1007.
        docs.add(positionBase + unbasedPosition);
    }

    @Override
    public boolean acceptsDocsOutOfOrder()
    {
        return true;
    }
}
