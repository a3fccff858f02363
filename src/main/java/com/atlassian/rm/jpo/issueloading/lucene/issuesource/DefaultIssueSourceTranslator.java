/*
 * Translates issue source descriptions into Lucene queries by delegating each one to
 * LuceneIssueSourceTranslator. The batch overload calls the single-source overload in a loop, so
 * every source gets the same ignorePermissions flag. It then bundles the queries it got, together
 * with the index's query factory, into a result object.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issuesource;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;
import com.atlassian.rm.jpo.env.jql.IssueSourceTranslationException;
import com.atlassian.rm.jpo.env.lucene.jql.LuceneIssueSourceTranslator;
import com.google.common.annotations.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The default translator for issue source types.
 */
@Component ("com.atlassian.rm.jpo.issueloading.lucene.issuesource.DefaultIssueSourceTranslator")
public class DefaultIssueSourceTranslator implements IssueSourceTranslator
{
    private final EnvironmentIndexService environmentIndexService;
    private final LuceneIssueSourceTranslator luceneIssueSourceTranslator;

    @Autowired
    DefaultIssueSourceTranslator(
            final EnvironmentIndexService environmentIndexService,
            final LuceneIssueSourceTranslator luceneIssueSourceTranslator)
    {
        this.environmentIndexService = environmentIndexService;
        this.luceneIssueSourceTranslator = luceneIssueSourceTranslator;
    }

    @Override
    public <T extends IssueSourceDescription> IssueSourceTranslationResult translate(final Iterable<T> issueSources, final boolean ignorePermissions) throws IssueSourceTranslationException
    {
        // The map is keyed by source description, so two equal descriptions share one entry and
        // the later query replaces the earlier one.
        final Map<IssueSourceDescription, Query> queryMap = new HashMap<>();
        // A translation exception from any source ends the loop and propagates, so no partial
        // result is returned.
        for (IssueSourceDescription issueSource : issueSources)
        {
            final Optional<Query> query = translate(issueSource, ignorePermissions);
            // A source that translates to no query is left out of the map rather than stored as an
            // empty entry, so the result only holds sources that produced a query.
            if (query.isPresent())
            {
                queryMap.put(issueSource, query.get());
            }
        }
        return new DefaultIssueSourceTranslationResult(getQueryFactory(), queryMap);
    }

    @VisibleForTesting
    public Query.Factory getQueryFactory()
    {
        return environmentIndexService.getQueryFactory();
    }

    @Override
    public Optional<Query> translate(final IssueSourceDescription issueSource, final boolean ignorePermissions) throws IssueSourceTranslationException
    {
        return luceneIssueSourceTranslator.translate(issueSource, ignorePermissions);
    }
}
