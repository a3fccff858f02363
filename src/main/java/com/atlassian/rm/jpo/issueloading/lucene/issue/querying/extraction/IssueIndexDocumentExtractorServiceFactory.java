/*
 * Builds an IssueIndexDocumentExtractorService from every extractor factory Spring injects, asking
 * each factory for an extractor built from the same data configuration and postprocessor service.
 * The list order decides which extractor wins when two claim the same index type.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction;

import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.IssueIndexDocumentExtractorServiceFactory")
public class IssueIndexDocumentExtractorServiceFactory
{
    private final List<IssueIndexDocumentExtractorFactory> factoryList;

    @Autowired
    IssueIndexDocumentExtractorServiceFactory(final List<IssueIndexDocumentExtractorFactory> factoryList)
    {
        this.factoryList = factoryList;
    }

    public IssueIndexDocumentExtractorService create(final LuceneIssueQueryDataConfiguration dataConfiguration,
        final FieldValuePostprocessorService postprocessorService)
    {
        final List<IssueIndexDocumentExtractor> extractors = new ArrayList<>();
        for (IssueIndexDocumentExtractorFactory factory : factoryList)
        {
            // Every extractor shares the one postprocessor service passed in, so all of them apply
            // the same field postprocessing.
            extractors.add(factory.createExtractor(dataConfiguration, postprocessorService));
        }
        return new IssueIndexDocumentExtractorService(extractors);
    }
}
