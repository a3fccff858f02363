/*
 * Runs a first grouping pass that collects each distinct group value among matching docs and
 * orders the groups by a second sort field. collect keeps one sort key per group in two maps that
 * must stay in step. groupsBySort gives the output order, sortsByGroup finds a group's current key
 * so it can be replaced, and indexedSortsByGroup records whether that key came from an indexed
 * value. When a group recurs, the new doc's sort presence and whether its sub-reader is a scenario
 * index decide if the incumbent key stays.
 */
package com.atlassian.rm.jpo.issueloading.lucene.common;

import com.atlassian.rm.common.bridges.lucene.FieldCache;
import com.atlassian.rm.common.bridges.lucene.IndexReader;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.LuceneAccessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

class SortedAllGroupsFirstPassGroupCollector extends FirstPassGroupingCollector
{
    private static final String UNKNOWN_SORT_FIELD_DOC_PATTERN = "__UNINDEXED_SORT_%s";
    private final String groupField;
    private final String sortField;
    private final FieldCache fieldCache;
    private final LuceneAccessor luceneAccessor;
    private final TreeMap<String, String> groupsBySort; // lexically sorted sort field -> group
    private final Map<String, String> sortsByGroup; // group -> sort
    private final Map<String, Boolean> indexedSortsByGroup; // group -> indexedSort boolean
    private IndexReader currentReader;
    private FieldCache.StringIndex groupIndex;
    private FieldCache.StringIndex sortIndex;

    SortedAllGroupsFirstPassGroupCollector (final FieldCache fieldCache, final String groupField, final String sortField,
                                            LuceneAccessor luceneAccessor)
    {
        this.fieldCache = fieldCache;
        this.groupField = groupField;
        this.sortField = sortField;
        this.luceneAccessor = luceneAccessor;
        this.groupsBySort = new TreeMap<String, String>();
        sortsByGroup = new HashMap<String, String>();
        indexedSortsByGroup = new HashMap<String, Boolean>();
    }

    private void collect (final int doc)
    {
        // A doc beyond the group index's range is ignored.
        if (doc >= 0 && doc < groupIndex.orderSize())
        {
            final int groupOrd = groupIndex.order(doc);
            final int sortOrd = sortIndex.order(doc);
            // Docs without a group value, ordinal 0, contribute nothing.
            if (groupOrd == 0)
            {
                return;
            }
            final String sort;
            final boolean indexedSort;
            if (sortOrd != 0)
            {
                // Appending NUL and the group keeps keys unique per group, so two groups sorted
                // "B" become "B\0g1" and "B\0g2" instead of one overwriting the other.
                sort = sortIndex.lookup(sortOrd) + "\0" + groupIndex.lookup(groupOrd);
                indexedSort = true;
            }
            else
            {
                // no indexed sort value: use a unique random key so the group still gets its own place in the sort map
                sort = String.format(UNKNOWN_SORT_FIELD_DOC_PATTERN, UUID.randomUUID().toString());
                indexedSort = false;
            }
            final String group = groupIndex.lookup(groupOrd);
            if (sortsByGroup.containsKey(group))
            {
                // a duplicate group without an indexed sort never replaces the incumbent sort
                if (!indexedSort)
                {
                    return;
                }

                // The sub-reader holding the doc is looked up in the full reader stack, and a
                // reader missing from it yields null, which counts as non-scenario.
                final IssueIndexType sourceType = luceneAccessor.getFullReaderStack().get(currentReader.extractSubReaderForDoc(doc));
                // only a scenario doc may replace an incumbent sort that was indexed
                if (sourceType != IssueIndexType.SCENARIO && indexedSortsByGroup.get(group).booleanValue())
                {
                    return;
                }

                // Both old entries are dropped before the new ones go in, so the TreeMap holds one
                // key per group. For example, group A keyed "5\0A" from a non-scenario doc becomes
                // "2\0A" when a scenario doc sorts it 2, and a random incumbent key yields to any
                // indexed key whatever its source.
                String oldSort = sortsByGroup.remove(group);
                groupsBySort.remove(oldSort);
            }
            indexedSortsByGroup.put(group, indexedSort);
            groupsBySort.put(sort, group);
            sortsByGroup.put(group, sort);
        }
    }

    @Override
    public void consume (IndexReader reader, int positionBase, int unbasedPosition) throws IOException
    {
        if (currentReader != reader)
        {
            currentReader = reader;
            groupIndex = fieldCache.getStringIndex(reader, groupField);
            // Both indexes are reloaded together whenever the reader changes, since ordinals are
            // per reader.
            sortIndex = fieldCache.getStringIndex(reader, sortField);
        }
        collect(unbasedPosition);
    }

    @Override
    public boolean acceptsDocsOutOfOrder()
    {
        return false;
    }

    @Override
    public SortedFirstPassGroupingResult getResult()
    {
        // The values come out in ascending sort-key order; groups that share a sort value are
        // ordered by group.
        return new SortedFirstPassGroupingResult(new ArrayList<String>(groupsBySort.values()));
    }
}
