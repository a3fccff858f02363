/*
 * Extracts values for documents of the core and core-enrichment indexes, using only the issue
 * field analyser. It keeps the base behaviour of accepting every document, so all documents of
 * those indexes are read.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction;

import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.IndexConfigurationAnalyser;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.LuceneFieldConverters;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FieldValueDocumentExtractor extends BaseFieldValueDocumentExtractor
{
    public FieldValueDocumentExtractor(final IndexConfigurationAnalyser<IssueFieldNamingDefinition> indexConfigurationAnalyser,
        final FieldValuePostprocessorService postprocessorService,
        final LuceneFieldConverters luceneFieldConverters)
    {
        super(Lists.newArrayList(indexConfigurationAnalyser), postprocessorService, luceneFieldConverters);
    }

    @Override
    public Set<IssueIndexType> getHandledIndexTypes()
    {
        // A new set on each call, so callers cannot alter the handled types.
        return new HashSet<>(Arrays.asList(IssueIndexType.CORE, IssueIndexType.CORE_ENRICHMENT));
    }
}
