/*
 * Runs the second grouping pass. Given the groups a first pass found, it files each consumed doc
 * under the group whose value the doc has in groupField, recording the doc in that group's
 * AllDocsCollector. Lookups use per-reader ordinals, so each time consume sees a new reader it
 * rebuilds an ordinal-to-group map from the key-to-group map built in the constructor. The results
 * list the non-null groups in first-pass order. Their doc sets are live and keep filling during
 * the search, so they are complete only once the search ends.
 */
package com.atlassian.rm.jpo.issueloading.lucene.common;

import com.atlassian.rm.common.bridges.lucene.DocumentConsumer;
import com.atlassian.rm.common.bridges.lucene.FieldCache;
import com.atlassian.rm.common.bridges.lucene.IndexReader;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class AllDocsSecondPassGroupCollector implements DocumentConsumer
{
    private final FieldCache fieldCache;
    /**
     * Keyed by group value in first-pass order and fixed after construction; it is the source for
     * rebuilding the slot map.
     */
    private final Map<String, GroupValueCollector> collectorMap;
    /**
     * Maps the current reader's ordinal for each group to its collector and is valid only for
     * currentReader. A null group takes ordinal 0, which the first-pass collectors treat as no
     * value, so valueless docs land in the null group and are never reported.
     */
    private final Map<Integer, GroupValueCollector> orderedCollectorMap;
    private final ImmutableList<GroupResult> results;
    private final String groupField;
    private IndexReader currentReader;
    private FieldCache.StringIndex index;

    AllDocsSecondPassGroupCollector (final String groupField, final FieldCache fieldCache, final FirstPassGroupingResult firstPassResult)
    {
        this.groupField = groupField;
        this.fieldCache = fieldCache;
        collectorMap = new LinkedHashMap<String, GroupValueCollector>();
        orderedCollectorMap = new LinkedHashMap<Integer, GroupValueCollector>();
        final ImmutableList.Builder<GroupResult> resultListBuilder = ImmutableList.builder();
        for (final String group : firstPassResult.getGroups())
        {
            final GroupValueCollector collector = new GroupValueCollector(group);
            collectorMap.put(group, collector);
            // null is a special case we consider uncategorized and dont represent to caller
            if (group != null)
            {
                resultListBuilder.add(collector);
            }
        }
        results = resultListBuilder.build();
    }

    private GroupValueCollector retrieveGroup (final int doc)
    {
        GroupValueCollector collector = null;
        // A doc outside the index's order range gets no group and is dropped rather than raising
        // an error.
        if (doc >= 0 && doc < index.orderSize())
        {
            final int slot = index.order(doc);
            collector = orderedCollectorMap.get(slot);
        }
        return collector;
    }

    private void setNextReader (final IndexReader reader) throws IOException
    {
        // Ordinals differ between readers, so the string index and slot map must be rebuilt before
        // any doc of the new reader is looked up.
        index = fieldCache.getStringIndex(reader, groupField);
        orderedCollectorMap.clear();
        for (final GroupValueCollector group : collectorMap.values())
        {
            final int slot = group.groupKey == null ? 0 : index.binarySearchLookup(group.groupKey);
            orderedCollectorMap.put(slot, group);
        }
    }

    @Override
    public boolean acceptsDocsOutOfOrder()
    {
        // Doesn't matter will still result in the same result set at the end.
        return false;
    }

    public ImmutableList<GroupResult> getResults()
    {
        return results;
    }

    @Override
    public void consume (final IndexReader reader, final int positionBase, final int unbasedPosition) throws IOException
    {
        // Readers are compared by identity, and each change reloads the index through
        // setNextReader.
        if (currentReader != reader)
        {
            currentReader = reader;
            setNextReader(reader);
        }

        // The per-reader position is used for the ordinal lookup because the string index belongs
        // to this reader alone.
        final GroupValueCollector group = retrieveGroup(unbasedPosition);
        if (group != null)
        {
            // The group collector adds positionBase, so the stored doc numbers are global, not per
            // reader.
            group.groupCollector.consume(reader, positionBase, unbasedPosition);
        }
    }

    /**
     * Each group result wraps its own AllDocsCollector, so getGroupDocs and totalHits reflect docs
     * collected so far.
     */
    private static class GroupValueCollector implements GroupResult
    {
        private final String groupKey;
        private final AllDocsCollector groupCollector;

        GroupValueCollector (final String groupKey)
        {
            this.groupKey = groupKey;
            this.groupCollector = new AllDocsCollector();
        }

        @Override
        public String getGroupKey()
        {
            return groupKey;
        }

        @Override
        public Set<Integer> getGroupDocs()
        {
            return groupCollector.getDocs();
        }

        @Override
        public int totalHits()
        {
            return groupCollector.getDocs().size();
        }

        private AllDocsCollector getGroupCollector()
        {
            return groupCollector;
        }
    }
}
