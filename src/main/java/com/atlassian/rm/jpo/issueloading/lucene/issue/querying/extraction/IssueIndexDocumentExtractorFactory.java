/*
 * Builds an extractor for one data configuration, given the postprocessor service that adjusts
 * values for the current query.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction;

import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;

public interface IssueIndexDocumentExtractorFactory
{
    IssueIndexDocumentExtractor createExtractor(LuceneIssueQueryDataConfiguration dataConfiguration,
                                                FieldValuePostprocessorService postprocessorService);
}
