/*
 * Makes readers that count rather than load issues. Each reader reads a group of documents with a
 * full-data reader, merges what it read, and reports whether the merged issue is valid. Full data
 * is needed because validity is known only after merging.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.readers;

import com.atlassian.rm.jpo.issueloading.lucene.issue.common.LuceneAccessor;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.merging.DefaultIssueMergingService;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneQuery;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneReader;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneReaderFactory;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context.QueristContext;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation.IssueLuceneExplainer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.readers.CountIssueLuceneReaderFactory")
public class CountIssueLuceneReaderFactory implements IssueLuceneReaderFactory<Long>
{
    /**
     * Supplies the full-data readers that this factory wraps.
     */
    private final FullDataIssueLuceneReaderFactory fullDataReaderFactory;
    private final DefaultIssueMergingService mergingService;

    @Autowired
    CountIssueLuceneReaderFactory(final FullDataIssueLuceneReaderFactory fullDataReaderFactory, final DefaultIssueMergingService mergingService)
    {
        this.fullDataReaderFactory = fullDataReaderFactory;
        this.mergingService = mergingService;
    }

    @Override
    public IssueLuceneReader<Long> openNewReader(final QueristContext context, final LuceneIssueQueryDataConfiguration dataConfiguration,
                                                 final LuceneAccessor luceneAccessor, final IssueLuceneExplainer explainer,
                                                 final IssueLuceneQuery luceneQuery)
    {
        // Opened once per count reader and reused for every group that reader is given.
        final FullDataIssueLuceneReader reader = fullDataReaderFactory.openNewReader(context, dataConfiguration, luceneAccessor, explainer,
                luceneQuery);
        // Each group yields 1 when its merged issue is valid and 0 otherwise, so an invalid merge
        // never adds to a count.
        return groupDocs -> mergingService.merge(reader.readGroup(groupDocs)).isValid() ? 1L : 0L;
    }
}
