/*
 * Turns the free-text filter into a query on the issue summary field. getQueryValue takes the text
 * from the filter. translate then gets a parser bound to the summary field from the Lucene query
 * service and parses that text. If parsing fails, the filter becomes a query that matches nothing,
 * rather than an error. The translator belongs to the "text-search" query group declared on the
 * class.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators;

import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.common.bridges.lucene.ParseException;
import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.bridges.lucene.QueryParser;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.env.lucene.EnvironmentLuceneQueryService;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators.DisjunctQueryGroup;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators.IssueSubQueryTranslator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@DisjunctQueryGroup("text-search")
@Component(value = "com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators.SummaryFilterTranslator")
class SummaryFilterTranslator implements IssueSubQueryTranslator<String>
{
    private static final Log LOGGER = Log.with(SummaryFilterTranslator.class);
    /**
     * The query factory is taken from the index service once, at construction. It is used only to
     * build the fallback that matches nothing.
     */
    private final Query.Factory factory;
    private final EnvironmentLuceneQueryService luceneQueryService;

    @Autowired
    SummaryFilterTranslator(EnvironmentIndexService indexService, EnvironmentLuceneQueryService luceneQueryService)
    {
        this.factory = indexService.getQueryFactory();
        this.luceneQueryService = luceneQueryService;
    }


    @Override
    public Set<String> getAffectedFieldNames(IssueFieldNamingDefinition fieldNaming)
    {
        // Holds one entry, because this filter reads and queries only the summary field.
        return new HashSet<>(Arrays.asList(fieldNaming.getSummaryFieldName()));
    }

    @Override
    public Optional<String> getQueryValue(IssueQuery issueQuery, IssueQueryDataConfiguration configuration, IssueQueryFilter issueQueryFilter)
    {
        return issueQueryFilter.getTextFilter();
    }

    @Override
    public Optional<Query> translate(IssueFieldNamingDefinition fieldNaming, String value)
    {
        // A new parser is created on every call, so parser state is never shared between
        // translations.
        QueryParser parser = luceneQueryService.createParserFor(fieldNaming.getSummaryFieldName());

        try {
            return Optional.<Query>of(parser.parse(value));
        } catch (ParseException e) {
            // A bad query string is logged at debug level only, with the raw filter text. The
            // caller gets an empty result set instead of an exception. For example, text with an
            // unclosed quote that the parser rejects matches no issues.
            LOGGER.debug("Could not parse text filter. Will match no issues. Filter was: '%s'.", value);
            return Optional.of(factory.createMatchNothingQuery());
        }
    }

    @Override
    public boolean isCalculationRelevant()
    {
        // Returns false, unlike the time range, team and version translators.
        return false;
    }
}
