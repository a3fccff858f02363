/*
 * Builds, for each data configuration, a FieldValueDocumentExtractor that reads only the fields
 * the issue field naming names, together with the query's postprocessor service and the shared
 * converters.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction;

import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.IndexConfigurationAnalyserFactory;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.LuceneFieldConverters;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The extractor of the host's and enrichment's documents.
 */
@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.FieldValueDocumentExtractorFactory")
public class FieldValueDocumentExtractorFactory implements IssueIndexDocumentExtractorFactory
{
    /**
     * One analyser factory and one converter bean serve every extractor this factory creates.
     */
    private final IndexConfigurationAnalyserFactory analyserFactory;
    private final LuceneFieldConverters converters;

    @Autowired
    FieldValueDocumentExtractorFactory(final IndexConfigurationAnalyserFactory analyserFactory, final LuceneFieldConverters converters)
    {
        this.analyserFactory = analyserFactory;
        this.converters = converters;
    }

    @Override
    public IssueIndexDocumentExtractor createExtractor(final LuceneIssueQueryDataConfiguration dataConfiguration,
                                                       final FieldValuePostprocessorService postprocessorService)
    {
        // The analyser comes from the configuration passed in on each call, so each extractor
        // follows the configuration it was created for.
        return new FieldValueDocumentExtractor(analyserFactory.getIssueFieldNamingAnalyser(dataConfiguration), postprocessorService, converters);
    }
}
