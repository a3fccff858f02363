/*
 * Restricts issues to a set of item keys taken from the filter. translate ORs one term query per
 * key on the id field, so an issue matches if its id equals any of the keys. An empty set produces
 * no query at all.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators.IssueSubQueryTranslator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * translator for the filter by item keys
 *
 */
@Component(value = "com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators.ItemKeyFilterTranslator")
class ItemKeyFilterTranslator implements IssueSubQueryTranslator<Set<String>>
{
    /**
     * Taken once from the index service at construction and reused for every translation.
     */
    private final Query.Factory factory;

    @Autowired
    ItemKeyFilterTranslator(final EnvironmentIndexService indexService)
    {
        this.factory = indexService.getQueryFactory();
    }

    @Override
    public Set<String> getAffectedFieldNames(final IssueFieldNamingDefinition fieldNaming)
    {
        return new HashSet<String>(Arrays.asList(fieldNaming.getIdFieldName()));
    }

    @Override
    public Optional<Set<String>> getQueryValue(IssueQuery issueQuery,
                                               final IssueQueryDataConfiguration configuration,
                                               final IssueQueryFilter issueQueryFilter)
    {
        // The filter's Optional is returned unchanged; an absent key set stays absent.
        return issueQueryFilter.getItemKeys();
    }

    @Override
    public Optional<Query> translate(final IssueFieldNamingDefinition fieldNaming, final Set<String> values)
    {
        // Without this check an OR builder with no clauses would be built, so an empty set yields
        // no query instead.
        if (values.size() == 0)
        {
            return Optional.empty();
        }
        Query.Builder keyQuery = factory.createQueryBuilder();
        // Each key becomes one optional clause; for example {"10","11"} gives two term clauses and
        // matches an issue with either id.
        for (String id : values)
        {
            keyQuery.addOptionalSubQuery(factory.createTermQuery(fieldNaming.getIdFieldName(), id));
        }
        return Optional.of(keyQuery.build());
    }

    @Override
    public boolean isCalculationRelevant()
    {
        return false;
    }
}
