package com.atlassian.rm.jpo.issueloading.lucene.common;

import com.atlassian.rm.common.bridges.lucene.FieldCache;
import com.atlassian.rm.common.bridges.lucene.IndexReader;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Collects all groups with no particular sorting.
 *
 * Groups with null values, meaning a document with no value set for the given group field
 * did not match and are thus excluded in the final result.
 *
 * Note: this class is only designed for use in fields which are singular or indexed/stored in the order of the deepest
 * nested value and a tree element with no associated value is indexed with a null value for the field.
 */
class AllGroupsFirstPassGroupCollector extends FirstPassGroupingCollector
{
    private final FieldCache fieldCache;
    private final String groupField;
    private final Set<String> groupValues;
    private IndexReader currentReader;
    private FieldCache.StringIndex index;

    AllGroupsFirstPassGroupCollector (final FieldCache fieldCache, final String groupField)
    {
        this.fieldCache = fieldCache;
        this.groupField = groupField;
        groupValues = new HashSet<String>();
    }

    private void collect (final int doc)
    {
        // Documents outside the index range are ignored instead of causing an error.
        if (doc >= 0 && doc < index.orderSize())
        {
            final int ord = index.order(doc);
            // Ordinal 0 means there is no value for the field, so such documents add no group.
            if (ord != 0)
            {
                groupValues.add(index.lookup(ord));
            }
        }
    }

    @Override
    public void consume (IndexReader reader, int positionBase, int unbasedPosition) throws IOException
    {
        // The string index is per-reader, so it is fetched again only when a new reader begins.
        if (currentReader != reader)
        {
            currentReader = reader;
            index = fieldCache.getStringIndex(reader, groupField);
        }

        collect(unbasedPosition);
    }

    @Override
    public boolean acceptsDocsOutOfOrder()
    {
        return false;
    }

    @Override
    public UnsortedFirstPassGroupingResult getResult()
    {
        // The set has no order, so the result is unsorted and contains each group once.
        return new UnsortedFirstPassGroupingResult(groupValues);
    }
}
