/*
 * Builds, for each data configuration, a ModifiedFieldValueDocumentExtractor. Besides the field
 * analyser taken from the configuration, the extractor gets the modified field naming definition,
 * which names the fields recording what the scenario changed, along with the query's postprocessor
 * service and the shared converters.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction;

import com.atlassian.rm.jpo.env.lucene.ModifiedIssueFieldNaming;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.IndexConfigurationAnalyserFactory;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.LuceneFieldConverters;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The extractor of the scenario's documents, which also reads which fields the scenario changed.
 */
@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.ModifiedFieldValueDocumentExtractorFactory")
public class ModifiedFieldValueDocumentExtractorFactory implements IssueIndexDocumentExtractorFactory
{
    private final IndexConfigurationAnalyserFactory analyserFactory;
    /**
     * Resolved with get() each time an extractor is created, not once at construction.
     */
    private final ModifiedIssueFieldNaming modifiedIssueFieldNaming;
    private final LuceneFieldConverters converters;

    @Autowired
    ModifiedFieldValueDocumentExtractorFactory(final IndexConfigurationAnalyserFactory analyserFactory,
                                               final ModifiedIssueFieldNaming modifiedIssueFieldNaming, final LuceneFieldConverters converters)
    {
        this.analyserFactory = analyserFactory;
        this.modifiedIssueFieldNaming = modifiedIssueFieldNaming;
        this.converters = converters;
    }

    @Override
    public IssueIndexDocumentExtractor createExtractor(final LuceneIssueQueryDataConfiguration dataConfiguration,
                                                       final FieldValuePostprocessorService postprocessorService)
    {
        // Only the analyser depends on the configuration; the modified naming definition is
        // fetched anew on each call.
        return new ModifiedFieldValueDocumentExtractor(analyserFactory.getIssueFieldNamingAnalyser(dataConfiguration),
                modifiedIssueFieldNaming.get(), postprocessorService, converters);
    }
}
