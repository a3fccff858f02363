/*
 * Opens a reader of document groups for one query, handing it the querist context, data
 * configuration, index accessor, the query's explainer and the query itself, so the reader can
 * read documents and check them against that query.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.jpo.issueloading.lucene.issue.common.LuceneAccessor;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context.QueristContext;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation.IssueLuceneExplainer;

public interface IssueLuceneReaderFactory<T>
{
    IssueLuceneReader<T> openNewReader(QueristContext context, LuceneIssueQueryDataConfiguration dataConfiguration,
                                       LuceneAccessor luceneAccessor, IssueLuceneExplainer explainer, IssueLuceneQuery luceneQuery);
}
