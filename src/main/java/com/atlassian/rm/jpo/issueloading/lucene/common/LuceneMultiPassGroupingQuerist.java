/*
 * Runs two-pass grouped searches. The first pass gathers the distinct values of the subclass's
 * grouping field among matching docs, optionally ordered by its sorting field. The second pass
 * reruns a query and files matching doc numbers under each first-pass group. Subclasses supply
 * only the field names, and the shared fieldCache serves both passes. The second pass needs a
 * first-pass result, so it runs after the first.
 */
package com.atlassian.rm.jpo.issueloading.lucene.common;

import com.atlassian.rm.common.bridges.lucene.FieldCache;
import com.atlassian.rm.common.bridges.lucene.IndexSearcher;
import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.LuceneAccessor;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Optional;

public abstract class LuceneMultiPassGroupingQuerist
{
    private final FieldCache fieldCache;

    protected abstract String getGroupingFieldName ();

    protected abstract String getSortingFieldName();

    protected LuceneMultiPassGroupingQuerist (final FieldCache fieldCache)
    {
        this.fieldCache = fieldCache;
    }

    public FirstPassGroupingResult getFirstPassResult (final Query query, final Optional<Query> filter,
                                                       final IndexSearcher indexSearcher) throws IOException
    {
        // This overload always takes the unsorted path, so the wrapping accessor's empty reader
        // maps are never consulted.
        return getFirstPassResult(query, filter, new SearcherOnlyLuceneAccessor(indexSearcher), false);

    }
    public FirstPassGroupingResult getFirstPassResult (final Query query, final Optional<Query> filter,
            final LuceneAccessor luceneAccessor, final boolean sorted) throws IOException
    {
        final FirstPassGroupingCollector collector;
        // The sorted collector needs the accessor to tell scenario readers apart, while the
        // unsorted one needs only the field cache.
        if (sorted)
        {
            collector = new SortedAllGroupsFirstPassGroupCollector(fieldCache, getGroupingFieldName(), getSortingFieldName(),
                    luceneAccessor);
        }
        else
        {
            collector = new AllGroupsFirstPassGroupCollector(fieldCache, getGroupingFieldName());
        }

        if (filter.isPresent())
        {
            luceneAccessor.getSearcher().search(query, filter.get(), collector);
        }
        else
        {
            luceneAccessor.getSearcher().search(query, collector);
        }

        return collector.getResult();
    }

    public ImmutableList<GroupResult> getSecondPassResult (final IndexSearcher searcher, final Query query,
            final FirstPassGroupingResult firstPassResult) throws IOException
    {
        // An empty first pass returns an empty list without searching.
        if (firstPassResult.isEmpty())
        {
            return ImmutableList.<GroupResult>builder().build();
        }

        final AllDocsSecondPassGroupCollector collector = new AllDocsSecondPassGroupCollector(getGroupingFieldName(),
                fieldCache, firstPassResult);
        // The second pass takes no filter, so only query limits which docs are filed into groups.
        searcher.search(query, collector);
        return collector.getResults();
    }
}
