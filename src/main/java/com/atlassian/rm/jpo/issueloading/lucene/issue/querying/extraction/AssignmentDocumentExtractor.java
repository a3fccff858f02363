/*
 * Extracts field values for documents of the calculation index, reading fields described by both
 * the issue analyser and the solution analyser, in that order. Unlike the base extractor, it
 * accepts a document only if the explainer says the query's calculation-relevant subquery matched
 * it. Because both analysers share one extraction pass, an aliased field in either can override
 * the other by priority.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction;

import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.lucene.issue.calculation.SolutionFieldNaming;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneQuery;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation.IssueLuceneExplainer;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.IndexConfigurationAnalyser;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.LuceneFieldConverters;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AssignmentDocumentExtractor extends BaseFieldValueDocumentExtractor
{

    public AssignmentDocumentExtractor(final IndexConfigurationAnalyser<IssueFieldNamingDefinition> issueAnalyser,
        final IndexConfigurationAnalyser<SolutionFieldNaming> solutionAnalyser,
        final FieldValuePostprocessorService postprocessorService,
        final LuceneFieldConverters luceneFieldConverters)
    {
        super(Lists.newArrayList(issueAnalyser, solutionAnalyser), postprocessorService, luceneFieldConverters);
    }

    @Override
    public Set<IssueIndexType> getHandledIndexTypes()
    {
        return new HashSet<>(Arrays.asList(IssueIndexType.CALCULATION));
    }

    @Override
    public boolean matches(final int doc, final IssueLuceneQuery luceneQuery, IssueLuceneExplainer explainer)
        throws IOException
    {
        // The explainer factory always registers this query, so the lookup finds a matcher; if the
        // explainer lacked it, every document would be rejected.
        return explainer.matches(luceneQuery.getFilterQuery().getCalculationRelevantLuceneQuery(), doc);
    }
}
