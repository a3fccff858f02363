/*
 * Applies a lower bound on the story points estimate from the plan's filter. When the field naming
 * defines no story points field, getAffectedFieldNames returns an empty set and translate returns
 * no query, so the filter has no effect. Otherwise translate builds an inclusive term range with
 * the minimum as its lower end and no upper end.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators.IssueSubQueryTranslator;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Translator for filter by minimum estimate
 *
 */
@Component(value = "com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators.MinimumEstimateFilterTranslator")
class MinimumEstimateFilterTranslator implements IssueSubQueryTranslator<Double>
{
    /**
     * Taken once from the index service at construction and reused for every translation.
     */
    private final Query.Factory factory;

    @Autowired
    MinimumEstimateFilterTranslator(final EnvironmentIndexService indexService)
    {
        this.factory = indexService.getQueryFactory();
    }

    @Override
    public Set<String> getAffectedFieldNames(final IssueFieldNamingDefinition fieldNaming)
    {
        // Stays empty when no story points field is named, which matches translate returning no
        // query in that case.
        final Set<String> affectedFieldNames = new HashSet<String>();
        if (fieldNaming.getStoryPointsEstimateFieldName().isPresent())
        {
            affectedFieldNames.add(fieldNaming.getStoryPointsEstimateFieldName().get());
        }
        return affectedFieldNames;
    }

    @Override
    public Optional<Double> getQueryValue(final IssueQuery issueQuery,
                                          final IssueQueryDataConfiguration configuration,
                                          final IssueQueryFilter issueQueryFilter)
    {
        // The minimum is passed through as the filter's Optional, absent when not set.
        return issueQueryFilter.getMinimumEstimate();
    }

    @Override
    public Optional<Query> translate(final IssueFieldNamingDefinition fieldNaming, final Double value)
    {
        // Without a story points field there is nothing to bound, so no query is produced.
        if (!fieldNaming.getStoryPointsEstimateFieldName().isPresent())
        {
            return Optional.empty();
        }
        // The null upper bound leaves the range open above, and the lower bound is inclusive; a
        // value of 3.0 gives the range from 3.0 upward, with term encoding left to the factory.
        return Optional.of(factory.createTermRangeQuery(fieldNaming.getStoryPointsEstimateFieldName().get(), value, null, true, true));
    }

    @Override
    public boolean isCalculationRelevant()
    {
        return false;
    }
}
