/*
 * Builds a FullDataIssueLuceneReader for each query from shared factories and per-call inputs. It
 * derives a field selector from the data configuration and obtains a field value postprocessor
 * service through the querist context. It then builds a document extractor service from the
 * configuration and that postprocessor. Finally it hands these to the reader, together with the
 * context's query and the current issue field naming.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.readers;

import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueCombinedQueryResult;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.LuceneAccessor;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneQueristFieldSelector;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneQueristFieldSelectorFactory;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneQuery;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneReaderFactory;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context.QueristContext;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation.IssueLuceneExplainer;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.FieldValuePostprocessorService;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.FieldValuePostprocessorServiceFactory;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.IssueIndexDocumentExtractorService;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.IssueIndexDocumentExtractorServiceFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The bean is registered under its fully qualified class name rather than the default simple name.
 */
@Component ("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.readers.FullDataIssueLuceneReaderFactory")
public class FullDataIssueLuceneReaderFactory implements IssueLuceneReaderFactory<IssueCombinedQueryResult>
{
    private final IssueLuceneQueristFieldSelectorFactory fieldSelectorFactory;

    private final FieldValuePostprocessorServiceFactory fieldValuePostprocessorServiceFactory;
    private final IssueIndexDocumentExtractorServiceFactory issueIndexDocumentExtractorServiceFactory;

    private final IssueFieldNaming issueFieldNaming;

    @Autowired
    public FullDataIssueLuceneReaderFactory(IssueLuceneQueristFieldSelectorFactory fieldSelectorFactory,
                                            FieldValuePostprocessorServiceFactory fieldValuePostprocessorServiceFactory,
                                            IssueIndexDocumentExtractorServiceFactory issueIndexDocumentExtractorServiceFactory,
                                            IssueFieldNaming issueFieldNaming)
    {
        this.fieldSelectorFactory = fieldSelectorFactory;
        this.fieldValuePostprocessorServiceFactory = fieldValuePostprocessorServiceFactory;
        this.issueIndexDocumentExtractorServiceFactory = issueIndexDocumentExtractorServiceFactory;
        this.issueFieldNaming = issueFieldNaming;
    }

    @Override
    public FullDataIssueLuceneReader openNewReader(QueristContext context, LuceneIssueQueryDataConfiguration dataConfiguration,
                                                   LuceneAccessor luceneAccessor, IssueLuceneExplainer explainer, IssueLuceneQuery luceneQuery)
    {
        IssueLuceneQueristFieldSelector fieldSelector = fieldSelectorFactory.create(dataConfiguration);

        // Creation is handed to the context as a supplier, so
        // fieldValuePostprocessorServiceFactory.create runs only if the context invokes it.
        FieldValuePostprocessorService postprocessorService = context.getFieldValuePostprocessorService(() -> {
            return fieldValuePostprocessorServiceFactory.create(context);
        });

        IssueIndexDocumentExtractorService issueIndexDocumentExtractorService =
                issueIndexDocumentExtractorServiceFactory.create(dataConfiguration, postprocessorService);

        // issueFieldNaming.get() is read each time a reader is opened, not once when the factory
        // is built.
        return new FullDataIssueLuceneReader(issueIndexDocumentExtractorService, luceneAccessor,
                explainer, context.getQuery(), luceneQuery, fieldSelector, issueFieldNaming.get());
    }
}
