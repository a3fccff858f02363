package com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators;

import com.atlassian.rm.common.bridges.lucene.Query;

import java.util.Collection;
import java.util.Optional;

public class JpoQueryTranslations
{
    private final Query.Factory factory;

    public JpoQueryTranslations(Query.Factory factory)
    {
        this.factory = factory;
    }

    /** disjunct a list of optional queries: the resulting query is optional:
     * if no sub query contributed, the resulting query won't exist.
     * So OR (x, Optional.empty(), y) -> OR(x, y)
     * OR (optional.empty()) ->don't return a query at all
     * This method reduces the boiler-plate code for translators a lot.
     */
    public Optional<Query> disjunct(Optional<Query>... queries)
    {
        Query.Builder disjunctQuery = factory.createQueryBuilder();
        for (Optional<Query> query : queries)
        {
            if (query.isPresent())
            {
                disjunctQuery.addOptionalSubQuery(query.get());
            }
        }
        // When every input was empty no clause was added; returning empty instead of an empty
        // builder lets callers skip the disjunction entirely.
        if (disjunctQuery.numClauses() == 0)
        {
            return Optional.empty();
        }
        else
        {
            return Optional.of(disjunctQuery.build());
        }
    }

    /** query is present if items is not empty.
     * If items is empty, query with match none could be constructed,
     * but we just return empty, so that other subquerys may be applied to rest of search */
    public <T> Optional<Query> contains(String fieldName, Collection<T> values)
    {
        return contains(Optional.of(fieldName), values);
    }

    /** should be used if fieldName is optional.
     * if fieldName and values are set, return translated query. */
    public <T> Optional<Query> contains(Optional<String> fieldName, Collection<T> values)
    {
        // Both checks return empty rather than a match-none query, so missing field or no values
        // never narrows the search.
        if (values.size() == 0)
        {
            return Optional.empty();
        }
        else if (!fieldName.isPresent())
        {
            return Optional.empty();
        }
        else
        {
            // Values become optional (OR) clauses, so e.g. values [3, 7] match documents whose
            // field holds "3" or "7".
            Query.Builder disjunctQuery = factory.createQueryBuilder();
            for (T itemId : values)
            {
                // itemId.toString can't be used, as ids on board are Long, but
                // for sprints Integer or Long is used. Integer and Long toString says not
                // equal, but they are in the index as string always with their large value
                // so don't compare by ids, but on index level with string.
                Query itemQuery = factory.createTermQuery(fieldName.get(), String.valueOf(itemId));
                // Duplicates are added as separate identical clauses, which does not change which
                // documents match.
                disjunctQuery.addOptionalSubQuery(itemQuery);
            }

            return Optional.of(disjunctQuery.build());
        }
    }
}
