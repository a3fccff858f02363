/*
 * Applies an upper bound on the story points estimate from the plan's filter. When the field
 * naming defines no story points field, getAffectedFieldNames returns an empty set and translate
 * returns no query, so the filter has no effect. Otherwise translate builds an inclusive term
 * range with the maximum as its upper end and no lower end.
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
 * Translator for filter by maximum estimate
 *
 */
@Component(value = "com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators.MaximumEstimateFilterTranslator")
class MaximumEstimateFilterTranslator implements IssueSubQueryTranslator<Double>
{
    /**
     * Taken once from the index service at construction and reused for every translation.
     */
    private final Query.Factory factory;

    @Autowired
    MaximumEstimateFilterTranslator(final EnvironmentIndexService indexService)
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
        // The maximum is passed through as the filter's Optional, absent when not set.
        return issueQueryFilter.getMaximumEstimate();
    }

    @Override
    public Optional<Query> translate(final IssueFieldNamingDefinition fieldNaming, final Double value)
    {
        // Without a story points field there is nothing to bound, so no query is produced.
        if (!fieldNaming.getStoryPointsEstimateFieldName().isPresent())
        {
            return Optional.empty();
        }
        // The null lower bound leaves the range open below, and the upper bound is inclusive; a
        // value of 5.0 gives the range up to and including 5.0, with term encoding left to the
        // factory.
        return Optional.of(factory.createTermRangeQuery(fieldNaming.getStoryPointsEstimateFieldName().get(), null, value, true, true));
    }

    @Override
    public boolean isCalculationRelevant()
    {
        return false;
    }
}
