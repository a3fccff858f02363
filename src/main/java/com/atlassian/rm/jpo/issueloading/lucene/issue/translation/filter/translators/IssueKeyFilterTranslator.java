/*
 * Matches issues whose full key equals the plan's text filter. getQueryValue turns a present,
 * non-empty text filter into an uppercased value, and translate builds one term query from it on
 * the full issue key field. The class carries the same "text-search" group annotation as
 * IssueKeyNumberPartFilterTranslator, which queries a different key field with the text left
 * unchanged.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators.DisjunctQueryGroup;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators.IssueSubQueryTranslator;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * translator for the filter by issue key
 *
 */
@DisjunctQueryGroup("text-search")
@Component(value = "com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators.IssueKeyFilterTranslator")
class IssueKeyFilterTranslator implements IssueSubQueryTranslator<String>

{
    /**
     * Taken once from the index service at construction and reused for every translation.
     */
    private final Query.Factory factory;

    @Autowired
    IssueKeyFilterTranslator(final EnvironmentIndexService indexService)
    {
        this.factory = indexService.getQueryFactory();
    }

    @Override
    public Set<String> getAffectedFieldNames(final IssueFieldNamingDefinition fieldNaming)
    {
        return new HashSet<String>(Arrays.asList(fieldNaming.getFullIssueKeyFieldName()));
    }

    @Override
    public Optional<String> getQueryValue(final IssueQuery issueQuery,
                                          final IssueQueryDataConfiguration configuration,
                                          final IssueQueryFilter issueQueryFilter)
    {
        // Returning empty for an absent filter means no key clause is built.
        if (!issueQueryFilter.getTextFilter().isPresent())
        {
            return Optional.empty();
            
        }
        // An empty string is treated the same as an absent filter.
        if(Strings.isNullOrEmpty(issueQueryFilter.getTextFilter().get()))
        {
            return Optional.empty();
        }
        // toUpperCase() uses the JVM default locale; for example "abc-12" becomes "ABC-12".
        return Optional.of(issueQueryFilter.getTextFilter().get().toUpperCase());
    }

    @Override
    public Optional<Query> translate(final IssueFieldNamingDefinition fieldNaming, final String value)
    {
        // A single term query, so the whole uppercased value must equal an indexed term; "ABC"
        // alone does not match a key "ABC-12".
        return Optional.of(factory.createTermQuery(fieldNaming.getFullIssueKeyFieldName(), value));
    }

    @Override
    public boolean isCalculationRelevant()
    {
        return false;
    }
}
