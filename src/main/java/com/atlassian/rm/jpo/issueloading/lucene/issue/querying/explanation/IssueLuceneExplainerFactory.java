/*
 * Creates the explainer for one query over an index searcher; creation may read the index, which
 * is why it can throw IOException.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation;

import com.atlassian.rm.common.bridges.lucene.IndexSearcher;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneQuery;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context.QueristContext;

import java.io.IOException;

public interface IssueLuceneExplainerFactory
{
    IssueLuceneExplainer create(QueristContext context, IssueLuceneQuery query, IndexSearcher indexSearcher) throws IOException;
}
