package com.atlassian.rm.jpo.issueloading.lucene.issue.translation;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.basics.issue.FilterTranslationException;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators.IssueSubQueryTranslator;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * An {@code IssueQueryTranslator} translates an issue query into a lucene query (see {@link TranslatedIssueQuery})
 */
@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.translation.IssueQueryTranslator")
public class IssueQueryTranslator
{
    private final SubQueryAnalyzer subQueryAnalyzer;
    private final IssueQueryGrouper issueQueryGrouper;
    private final Query.Factory factory;

    @Autowired
    public IssueQueryTranslator(final SubQueryAnalyzer subQueryAnalyzer,
                                final IssueQueryGrouper issueQueryGrouper,
                                final EnvironmentIndexService indexService)
    {
        this.subQueryAnalyzer = subQueryAnalyzer;
        this.issueQueryGrouper = issueQueryGrouper;
        this.factory = indexService.getQueryFactory();
    }

    /**
     * Create a Lucene Query as a representative of the query.
     * Returns a query on success, and can throw an {@link com.atlassian.rm.jpo.basics.issue.FilterTranslationException}.
     * Strategy:
     * - For each Query Group: Add a MUST query as (Q1 OR Q2 [OR ...]).
     * - Generate a query for every field
     * - Generate a query for every group out of the snippets from that group
     * - Return a DefaultTranslatedIssueQuery
     *
     * @param issueQuery the query to be translated
     * @param queryData Specifying how certain pieces of information are to be accessed from the JPO peripheral
     * domain.
     * @param queryFilter specifying a filtered view.
     * @return the translated Issue query
     * @throws FilterTranslationException if the query cannot be translated.
     */
    public TranslatedIssueQuery translate(final IssueQuery issueQuery,
                                          final IssueQueryDataConfiguration queryData,
                                          final IssueQueryFilter queryFilter)
            throws FilterTranslationException
    {
        final Map<String, Set<Query>> queriesByField = new HashMap<>();
        final Map<String, Set<Query>> queriesByGroup = new HashMap<>();

        TranslatedIssueQueryBuilder queryBuilder = new TranslatedIssueQueryBuilder(factory);
        TranslatedIssueQueryBuilder calculationQueryBuilder = new TranslatedIssueQueryBuilder(factory);

        // Each group yields at most one mandatory clause, so conditions within a group widen the
        // result and different groups narrow it.
        for (String group : issueQueryGrouper.getGroupNames())
        {
            final Collection<IssueSubQueryTranslator<?>> translators = issueQueryGrouper.getTranslators(group);
            final Set<Query> disjunctQueries = new HashSet<>();
            final Set<Query> disjunctCalculationQueries = new HashSet<>();

            for (IssueSubQueryTranslator<?> subQueryTranslator : translators)
            {
                // A translator that yields no query, for example because the query holds no value
                // for it, adds nothing to its group.
                Optional<SubQueryAnalysisResult> analysisResult =
                        subQueryAnalyzer.analyse(subQueryTranslator, issueQuery, queryData, queryFilter);
                if (analysisResult.isPresent())
                {
                    for (String fieldName : analysisResult.get().getAffectedFieldNames())
                    {
                        // A query is recorded under every field it touches, so one query can
                        // appear under several field names.
                        if (!queriesByField.containsKey(fieldName))
                        {
                            queriesByField.put(fieldName, new HashSet<>());
                        }
                        queriesByField.get(fieldName).add(analysisResult.get().getQuery());
                    }
                    disjunctQueries.add(analysisResult.get().getQuery());

                    // The calculation query uses the same grouping but only calculation-relevant
                    // translators; a group may add a clause to one builder and not the other.
                    if (subQueryTranslator.isCalculationRelevant())
                    {
                        disjunctCalculationQueries.add(analysisResult.get().getQuery());
                    }
                }
            }

            // The returned query is the group's OR clause, or the single query itself when the
            // group has one, which is what queriesByGroup stores.
            Optional<Query> query = queryBuilder.add(disjunctQueries);
            if (query.isPresent())
            {
                if (!queriesByGroup.containsKey(group))
                {
                    queriesByGroup.put(group, new HashSet<>());
                }
                queriesByGroup.get(group).add(query.get());
            }

            calculationQueryBuilder.add(disjunctCalculationQueries);
        }

        // Either built query is match-all when no group contributed a clause.
        return new DefaultTranslatedIssueQuery(queryBuilder.build(), calculationQueryBuilder.build(),
                                               queriesByField, queriesByGroup);
    }
}
