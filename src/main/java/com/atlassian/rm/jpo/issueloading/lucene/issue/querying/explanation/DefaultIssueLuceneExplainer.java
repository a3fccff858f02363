/*
 * Answers, for one Lucene document id at a time, which parts of an issue query matched it, using a
 * prebuilt map from each registered subquery to a matcher over the document ids that subquery hit.
 * Every question ends in a lookup in that map, so a subquery with no entry counts as not matching.
 * Field, issue source and per-subquery answers all reduce to matches(), while getSubQueryMatchMap
 * and toString walk every registered entry.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneQuery;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

class DefaultIssueLuceneExplainer implements IssueLuceneExplainer
{

    /**
     * Keyed by Query, so lookups depend on Query equality; the factory keys field and filter
     * subqueries by their unrestricted form.
     */
    private final Map<Query, ExplainerDocumentMatcher> matchedDocuments;

    DefaultIssueLuceneExplainer(final Map<Query, ExplainerDocumentMatcher> matchedDocuments)
    {
        this.matchedDocuments = matchedDocuments;
    }

    @Override
    public Set<String> getMatchedFields(final IssueLuceneQuery query, final int document)
    {
        // Without a filter no field is reported, even if its subqueries are registered.
        if (!query.getFilterQuery().hasFilter())
        {
            return new HashSet<>();
        }

        final Set<String> matchedFields = new HashSet<>();
        for (String field : query.getFieldsInQuery())
        {

            final Set<Query> queries = query.getSubQueriesForField(field);

            // A field with no subqueries starts false and stays unmatched; otherwise each subquery
            // must match and the loop stops at the first miss.
            boolean isMatchedByAllQueriesInField = queries.size() > 0;
            for (final Query fieldQuery : queries)
            {
                isMatchedByAllQueriesInField = matches(fieldQuery, document);
                if (!isMatchedByAllQueriesInField)
                {
                    break;
                }
            }

            if (isMatchedByAllQueriesInField)
            {
                matchedFields.add(field);
            }

        }
        return matchedFields;
    }

    @Override
    public Set<Long> getMatchedIssueSources(final IssueLuceneQuery query, final Iterable<IssueSource> issueSources,
        final int document)
    {
        final Set<Long> matchedIssueSources = new HashSet<>();
        for (IssueSource issueSource : issueSources)
        {
            final Optional<Query> issueSourceQuery = query.getQueryForIssueSource(issueSource);
            // Sources whose query is absent from the issue query are skipped rather than treated
            // as unmatched errors.
            if (issueSourceQuery.isPresent() && matches(issueSourceQuery.get(), document))
            {
                matchedIssueSources.add(issueSource.getId());
            }
        }
        return matchedIssueSources;
    }

    @Override
    public boolean matches(final Query subQuery, final int document)
    {
        final ExplainerDocumentMatcher queryMatcher = matchedDocuments.get(subQuery);
        return queryMatcher != null && queryMatcher.matches(document);
    }

    @Override
    public boolean matchesAny(final Query subQuery, final Set<Integer> documents)
    {
        final ExplainerDocumentMatcher queryMatched = matchedDocuments.get(subQuery);
        return queryMatched != null && queryMatched.matchesAny(documents);
    }

    @Override
    public Map<Query, Boolean> getSubQueryMatchMap(final int doc)
    {
        final Map<Query, Boolean> results = new HashMap<>();
        // One entry per registered subquery, e.g. three registered queries give a three-entry map
        // for the document.
        for (Query query : this.matchedDocuments.keySet())
        {
            results.put(query, this.matches(query, doc));
        }
        return results;
    }

    @Override
    public String toString()
    {
        final StringBuilder builder = new StringBuilder();
        for (Map.Entry<Query, ExplainerDocumentMatcher> entry : this.matchedDocuments.entrySet())
        {
            final Query query = entry.getKey();
            final ExplainerDocumentMatcher matcher = entry.getValue();
            // One line per entry in the form "query -> matcher", relying on each matcher's own
            // toString.
            builder.append(String.format("%s -> %s\n", query, matcher));
        }
        return builder.toString();
    }
}
