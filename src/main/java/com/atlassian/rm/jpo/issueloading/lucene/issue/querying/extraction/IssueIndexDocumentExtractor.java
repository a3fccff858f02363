/*
 * Reads index documents of the index types it handles: it decides, through the query's explainer,
 * whether a document matters to the query, and turns a loaded document into values.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction;

import com.atlassian.rm.common.bridges.lucene.Document;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.DocumentValues;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneQuery;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation.IssueLuceneExplainer;

import java.io.IOException;
import java.util.Set;

public interface IssueIndexDocumentExtractor
{
    /**
     * The index types whose documents this extractor reads.
     */
    Set<IssueIndexType> getHandledIndexTypes();

    /**
     * Whether the document is read for the query at all.
     */
    boolean matches(int doc, IssueLuceneQuery luceneQuery, IssueLuceneExplainer explainer) throws IOException;

    DocumentValues extract(Document document);
}
