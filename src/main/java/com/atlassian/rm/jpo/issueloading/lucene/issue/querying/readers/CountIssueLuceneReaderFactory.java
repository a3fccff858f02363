package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.readers;

import com.atlassian.rm.jpo.issueloading.lucene.issue.common.LuceneAccessor;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneQuery;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneReader;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneReaderFactory;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context.QueristContext;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation.IssueLuceneExplainer;

import org.springframework.stereotype.Component;

/**
 * Reads nothing of an issue but that it is there.
 */
@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.readers.CountIssueLuceneReaderFactory")
public class CountIssueLuceneReaderFactory implements IssueLuceneReaderFactory<Long>
{
    @Override
    public IssueLuceneReader<Long> openNewReader(final QueristContext context, final LuceneIssueQueryDataConfiguration dataConfiguration,
                                                 final LuceneAccessor luceneAccessor, final IssueLuceneExplainer explainer,
                                                 final IssueLuceneQuery luceneQuery)
    {
        return groupDocs -> 1L;
    }
}
