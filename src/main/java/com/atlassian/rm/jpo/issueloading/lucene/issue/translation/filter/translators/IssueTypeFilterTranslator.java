/*
 * Restricts issues to the issue type ids selected in the plan's filter. The id list comes straight
 * from the filter, and the base class builds the query from it together with the field name
 * supplied by getFieldNameForIdQuery. Only the value source and the field name are defined here.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators;

import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.issueloading.IssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.translation.base.translators.BaseDisjunctIdQueryTranslator;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(value = "com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators.IssueTypeFilterTranslator")
class IssueTypeFilterTranslator extends BaseDisjunctIdQueryTranslator<Long>

{
    
    @Autowired
    public IssueTypeFilterTranslator(final EnvironmentIndexService indexService)
    {
        super(indexService);
    }

    @Override
    public Optional<List<Long>> getQueryValue(final IssueQuery issueQuery,
                                              final IssueQueryDataConfiguration configuration,
                                              final IssueQueryFilter issueQueryFilter)
    {
        // The filter's Optional is passed through as is, so an absent type selection stays absent.
        return issueQueryFilter.getIssueTypeIds();
    }

    @Override
    public boolean isCalculationRelevant()
    {
        return false;
    }

    @Override
    protected String getFieldNameForIdQuery(final IssueFieldNamingDefinition fieldNaming)
    {
        // The base class reads this field name when it builds the query from the type ids.
        return fieldNaming.getIssueTypeFieldName();
    }
}
