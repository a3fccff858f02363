package com.atlassian.rm.jpo.issueloading.lucene.issue.translation;

import com.atlassian.rm.common.bridges.lucene.Query;

import java.util.Optional;
import java.util.Set;

/**
 * A builder for issue queries based on a lucene query factory.
 */
class TranslatedIssueQueryBuilder
{
    private final Query.Factory factory;
    /**
     * Collects one mandatory clause per add call that had at least one query.
     */
    private final Query.Builder fullQuery;

    /**
     * @param factory required for providing sub queries.
     */
    TranslatedIssueQueryBuilder(final Query.Factory factory)
    {
        this.factory = factory;
        this.fullQuery = factory.createQueryBuilder();
    }

    /**
     * Adds an inner OR query to the full query, or nothing if there are no sub queries.
     *
     * @param disjunctQueries input to OR links
     */
    public Optional<Query> add(final Set<Query> disjunctQueries)
    {
        if (disjunctQueries.isEmpty())
        {
            return Optional.empty();
        }
        // A single query is added directly, without wrapping it in a one-clause OR.
        if (disjunctQueries.size() == 1)
        {
            Query query = disjunctQueries.iterator().next();
            fullQuery.addMandatorySubQuery(query);
            return Optional.of(query);
        }
        final Query.Builder disjunctQuery = factory.createQueryBuilder();
        for (Query query : disjunctQueries)
        {
            disjunctQuery.addOptionalSubQuery(query);
        }
        fullQuery.addMandatorySubQuery(disjunctQuery.build());
        // The OR builder is built a second time for the return value; the clause added above and
        // the returned query come from separate build calls.
        return Optional.of(disjunctQuery.build());
    }

    /**
     * Returns the built query. This is either a MatchAll query, if no sub queries have been supplied, or a combination
     * of MUST links with inner OR links.
     *
     * @return the built query
     */
    public Query build()
    {
        // With zero clauses a built boolean query would match nothing, so match-all keeps an
        // unrestricted query returning every issue.
        if (fullQuery.numClauses() == 0)
        {
            // no sub queries, so match everything
            return factory.createMatchAllQuery();
        }
        return fullQuery.build();
    }
}
