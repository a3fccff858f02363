/*
 * Builds a DefaultIssueLuceneExplainer for one request by running every relevant subquery of an
 * issue query against the index and storing the resulting document set, or a constant match, under
 * that subquery. Subqueries are collected in a fixed order: permission, scenario-only permission,
 * each issue source in the context, each field subquery, each filter-group subquery, and finally
 * the calculation-relevant query. Field and filter subqueries are searched only after being
 * combined with the base query without permissions, but are stored under their original form, so
 * the explainer can be asked about the plain subquery. Document loading goes through the
 * QueristContext, which is handed a loader that performs the search.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation;

import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.common.bridges.lucene.IndexSearcher;
import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.env.features.EnvironmentFeatureService;
import com.atlassian.rm.jpo.issueloading.lucene.common.AllDocsCollector;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneQuery;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context.QueristContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation.DefaultIssueLuceneExplainerFactory")
class DefaultIssueLuceneExplainerFactory implements IssueLuceneExplainerFactory
{

    private static final Log LOGGER = Log.with(DefaultIssueLuceneExplainerFactory.class);

    private final EnvironmentIndexService indexService;
    private final EnvironmentFeatureService environmentFeatureService;

    @Autowired
    public DefaultIssueLuceneExplainerFactory(final EnvironmentIndexService indexService,
        final EnvironmentFeatureService environmentFeatureService)
    {
        this.indexService = indexService;
        this.environmentFeatureService = environmentFeatureService;
    }

    @Override
    public IssueLuceneExplainer create(final QueristContext context, final IssueLuceneQuery query,
        final IndexSearcher indexSearcher) throws IOException
    {
        // Later registrations with an equal Query key replace earlier ones, so the
        // calculation-relevant query, added last, wins any clash.
        final Map<Query, ExplainerDocumentMatcher> subQueries = new HashMap<>();

        if (query.getPermissionQuery().isPresent())
        {
            final Query permissionQuery = query.getPermissionQuery().get();
            logQuery("Permission", permissionQuery);
            addPartialResultsForQuery(context, subQueries, permissionQuery, indexSearcher);
        }

        if (query.getScenarioOnlyPermissionQuery().isPresent())
        {
            final Query projectQuery = query.getScenarioOnlyPermissionQuery().get();
            logQuery("Scenario", projectQuery);
            addPartialResultsForQuery(context, subQueries, projectQuery, indexSearcher);
        }

        for (IssueSource issueSource : context.getIssueSources())
        {
            final Optional<Query> issueSourceQuery = query.getQueryForIssueSource(issueSource);
            if (issueSourceQuery.isPresent())
            {
                logQuery("Issue Source", issueSourceQuery.get());
                addPartialResultsForQuery(context, subQueries, issueSourceQuery.get(), indexSearcher);
            }
        }

        for (String field : query.getFieldsInQuery())
        {
            final Set<Query> queries = query.getSubQueriesForField(field);
            for (final Query fieldQuery : queries)
            {
                // A document counts as matching a field subquery only if it also matches the base
                // data-source query, e.g. a field hit outside the loaded sources is not reported.
                final Query restrictedQuery = restrictQueryByDataSources(query, fieldQuery);
                logQuery("Field", fieldQuery);
                logQuery("Restricted Field", restrictedQuery);
                addPartialResultsForQuery(context, subQueries, fieldQuery, restrictedQuery, indexSearcher);
            }
        }

        for (String group : query.getFilterGroups())
        {
            final Set<Query> queries = query.getFilterGroupQuery(group);
            for (final Query fieldQuery : queries)
            {
                final Query restrictedQuery = restrictQueryByDataSources(query, fieldQuery);
                logQuery("Filter", fieldQuery);
                logQuery("Restricted Filter", restrictedQuery);
                addPartialResultsForQuery(context, subQueries, fieldQuery, restrictedQuery, indexSearcher);
            }
        }

        // Always registered, which lets AssignmentDocumentExtractor look this query up by the same
        // key.
        final Query calculationRelevantQuery = query.getFilterQuery().getCalculationRelevantLuceneQuery();
        logQuery("Calculation", calculationRelevantQuery);
        addPartialResultsForQuery(context, subQueries, calculationRelevantQuery, indexSearcher);

        final IssueLuceneExplainer explainer = new DefaultIssueLuceneExplainer(subQueries);

        // Logging happens at debug level, but toString on the explainer still runs to build the
        // message.
        logExplainer(explainer);

        return explainer;
    }

    private void addPartialResultsForQuery(final QueristContext context,
        final Map<Query, ExplainerDocumentMatcher> partialResults, final Query query, IndexSearcher indexSearcher)
        throws IOException
    {
        // Uses the query both as map key and as the query to search.
        addPartialResultsForQuery(context, partialResults, query, query, indexSearcher);
    }

    private void addPartialResultsForQuery(final QueristContext context,
        final Map<Query, ExplainerDocumentMatcher> partialResults, final Query queryKey, final Query queryToLoad,
        IndexSearcher indexSearcher) throws IOException
    {

        // The match-all test looks at the query to load, not the key; with the feature enabled
        // such a query skips the index search entirely and matches every document.
        if (isMatchAllQuery(queryToLoad) && isEfficientQueryExplainerDarkFeatureEnabled())
        {
            final ExplainerDocumentMatcher matcher = ConstantMatcher.alwaysTrue();
            partialResults.put(queryKey, matcher);
        }
        else
        {
            // The lambda only runs a search when invoked; the context receives it and supplies the
            // document set used by the matcher.
            final Set<Integer> documents = context
                .getDocumentsForQuery(queryToLoad, () -> loadDocumentsForQuery(queryToLoad, indexSearcher));
            final ExplainerDocumentMatcher matcher = new QueryResultMatcher(documents);
            partialResults.put(queryKey, matcher);
        }
    }

    private boolean isEfficientQueryExplainerDarkFeatureEnabled()
    {
        return this.environmentFeatureService.isEfficientQueryExplainerEnabled();
    }

    private static Set<Integer> loadDocumentsForQuery(final Query query, IndexSearcher indexSearcher)
        throws IOException
    {
        // Collects the id of every document the query hits into a set.
        final AllDocsCollector collector = new AllDocsCollector();

        indexSearcher.search(query, collector);
        return collector.getDocs();
    }

    private static boolean isMatchAllQuery(final Query query)
    {
        // Detection relies on the query's string form being exactly "*:*"; any other rendering of
        // a match-all query goes through a normal search.
        return query.toString().equals("*:*");
    }

    private Query restrictQueryByDataSources(final IssueLuceneQuery query, final Query toRestrict)
    {
        // Both clauses are mandatory, so the combined query hits only documents matching the base
        // query and the subquery together.
        final Query.Builder restricted = indexService.getQueryBuilder();
        restricted.addMandatorySubQuery(query.getBaseQueryWithoutPermissions());
        restricted.addMandatorySubQuery(toRestrict);
        return restricted.build();
    }

    private static void logQuery(final String name, final Query query)
    {
        LOGGER.debug(String.format("%s Query: %s", name, query));
    }

    private static void logExplainer(final IssueLuceneExplainer explainer)
    {
        // Prefixes the thread id with "t" so log lines from concurrent requests can be told apart.
        final String message = String.format("Query Explainer contents for request t%d", Thread.currentThread().getId())
            + "\n"
            + explainer.toString();
        LOGGER.debug(message);
    }
}
