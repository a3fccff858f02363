/*
 * Matches issues on the issue key field using the plan's text filter as given. getQueryValue
 * yields the text filter only when it is present and non-empty, and translate turns it into one
 * term query on that field. The class carries the same "text-search" group annotation as
 * IssueKeyFilterTranslator, which instead uppercases the text and queries the full key field.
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

@DisjunctQueryGroup("text-search")
@Component(value = "com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators.IssueKeyNumberPartFilterTranslator")
class IssueKeyNumberPartFilterTranslator implements IssueSubQueryTranslator<String>

{
    /**
     * Taken once from the index service at construction and reused for every translation.
     */
    private final Query.Factory factory;

    @Autowired
    public IssueKeyNumberPartFilterTranslator(final EnvironmentIndexService indexService)
    {
        this.factory = indexService.getQueryFactory();
    }

    @Override
    public Set<String> getAffectedFieldNames(final IssueFieldNamingDefinition fieldNaming)
    {
        return new HashSet<String>(Arrays.asList(fieldNaming.getIssueKeyFieldName()));
    }

    /**
     * @return the text filter, if it is set and not empty
     */
    @Override
    public Optional<String> getQueryValue(final IssueQuery issueQuery,
                                          final IssueQueryDataConfiguration configuration,
                                          final IssueQueryFilter issueQueryFilter)
    {
        // An absent text filter yields no value, so no clause is built.
        if (!issueQueryFilter.getTextFilter().isPresent())
        {
            return Optional.empty();
        }
        // An empty string is treated like an absent filter.
        if(Strings.isNullOrEmpty(issueQueryFilter.getTextFilter().get()))
        {
            return Optional.empty();
        }
        // Returned unchanged, with no uppercasing: "123" stays "123" and "abc" stays lowercase.
        return issueQueryFilter.getTextFilter();
    }

    @Override
    public Optional<Query> translate(final IssueFieldNamingDefinition fieldNaming, final String value)
    {
        // One exact term query on the issue key field, so the value must equal an indexed term in
        // full.
        return Optional.of(factory.createTermQuery(fieldNaming.getIssueKeyFieldName(), value));
    }

    @Override
    public boolean isCalculationRelevant()
    {
        return false;
    }
}
