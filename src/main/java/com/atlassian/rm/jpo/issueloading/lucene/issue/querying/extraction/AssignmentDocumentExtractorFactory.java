/*
 * Builds, for each data configuration, an AssignmentDocumentExtractor that reads the fields named
 * by both the issue field naming and the solution field naming, and hands it the query's
 * postprocessor service and the shared converters.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction;

import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.IndexConfigurationAnalyserFactory;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.LuceneFieldConverters;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The extractor of the calculation's documents.
 */
@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.AssignmentDocumentExtractorFactory")
public class AssignmentDocumentExtractorFactory implements IssueIndexDocumentExtractorFactory
{
    private final IndexConfigurationAnalyserFactory analyserFactory;
    private final LuceneFieldConverters converters;

    @Autowired
    AssignmentDocumentExtractorFactory(final IndexConfigurationAnalyserFactory analyserFactory, final LuceneFieldConverters converters)
    {
        this.analyserFactory = analyserFactory;
        this.converters = converters;
    }

    @Override
    public IssueIndexDocumentExtractor createExtractor(final LuceneIssueQueryDataConfiguration dataConfiguration,
                                                       final FieldValuePostprocessorService postprocessorService)
    {
        // Both analysers are derived from the given configuration on each call, so each extractor
        // sees the field names of the configuration it was created for.
        return new AssignmentDocumentExtractor(analyserFactory.getIssueFieldNamingAnalyser(dataConfiguration),
                analyserFactory.getSolutionFieldNamingAnalyser(dataConfiguration), postprocessorService, converters);
    }
}
