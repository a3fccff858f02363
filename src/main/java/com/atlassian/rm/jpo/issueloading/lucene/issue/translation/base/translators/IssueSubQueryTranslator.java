/*
 * Contract for one part of an issue search. A value is first pulled from the issue query, data
 * configuration and UI filter, then translated into an optional index query over the fields the
 * translator reports.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.basics.issue.FilterTranslationException;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;

import java.util.Optional;
import java.util.Set;

public interface IssueSubQueryTranslator<T>
{
    Set<String> getAffectedFieldNames(IssueFieldNamingDefinition fieldNaming);

    Optional<T> getQueryValue(IssueQuery issueQuery, IssueQueryDataConfiguration dataFilter, IssueQueryFilter uiFilter);

    /**
     * In the implementations shown, an empty result means this translator adds no constraint to
     * the search.
     */
    Optional<Query> translate(IssueFieldNamingDefinition fieldNaming, T value) throws FilterTranslationException;

    boolean isCalculationRelevant();
}
