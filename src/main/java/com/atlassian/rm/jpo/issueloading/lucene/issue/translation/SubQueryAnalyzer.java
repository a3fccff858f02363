/*
 * Runs one sub-query translator against an issue query and yields the translator's query together
 * with the index fields it affects, or empty when there is nothing to add. The translator is asked
 * in order for its value, its affected field names and its translated query, and the first empty
 * answer stops the analysis.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.basics.issue.FilterTranslationException;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators.IssueSubQueryTranslator;

import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A sub query analyser owns all needed infrastructure to generate a
 * {@link com.atlassian.rm.common.bridges.lucene.Query} for a sub query translator, and to return a
 * {@link com.atlassian.rm.jpo.issueloading.lucene.issue.translation.SubQueryAnalysisResult}.
 */
@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.translation.SubQueryAnalyzer")
public class SubQueryAnalyzer
{
    private final IssueFieldNaming fieldNaming;

    @Autowired
    SubQueryAnalyzer(final IssueFieldNaming fieldNaming)
    {
        this.fieldNaming = fieldNaming;
    }

    /**
     * @return a result if a query can be created, or {@code Optional.empty()} otherwise
     * @throws FilterTranslationException on problems of lucene, etc
     */
    <T> Optional<SubQueryAnalysisResult> analyse(final IssueSubQueryTranslator<T> subFilterTranslator,
                                                 final IssueQuery issueQuery,
                                                 final IssueQueryDataConfiguration configuration,
                                                 final IssueQueryFilter filter)
            throws FilterTranslationException
    {
        // A null Optional returned by the translator is treated the same as an empty one, so no
        // query is built from it.
        final Optional<T> value = subFilterTranslator.getQueryValue(issueQuery, configuration, filter);
        if (value == null || !value.isPresent())
        {
            return Optional.empty();
        }

        // The naming definition is fetched once and used for both the field names and the
        // translation, so the reported fields match the fields the query uses.
        final IssueFieldNamingDefinition fieldNamingDefinition = fieldNaming.get();

        Set<String> affectedFieldNames = subFilterTranslator.getAffectedFieldNames(fieldNamingDefinition);
        // A translator that affects no field yields no result even when it has a value, so it adds
        // nothing to any field or group.
        if (affectedFieldNames.isEmpty())
        {
            return Optional.empty();
        }

        Optional<Query> subFilterQuery = subFilterTranslator.translate(fieldNamingDefinition, value.get());
        if (!subFilterQuery.isPresent())
        {
            return Optional.empty();
        }

        // The result pairs the set of fields with a single query, which the caller files under
        // each of those fields.
        return Optional.of(new SubQueryAnalysisResult(affectedFieldNames, subFilterQuery.get()));
    }

}
