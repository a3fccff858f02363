/*
 * Restricts loaded issues to chosen projects. The translator gives its base class two things: the
 * index field that holds an issue's project, and the project ids taken from the query filter. The
 * index service goes to the base class through the constructor, and the base class does the rest
 * of the query building.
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

@Component(value = "com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators.ProjectFilterTranslator")
class ProjectFilterTranslator extends BaseDisjunctIdQueryTranslator<Long>
{
    @Autowired
    public ProjectFilterTranslator(EnvironmentIndexService indexService)
    {
        super(indexService);
    }

    @Override
    protected String getFieldNameForIdQuery(IssueFieldNamingDefinition fieldNaming)
    {
        return fieldNaming.getProjectFieldName();
    }


    @Override
    public Optional<List<Long>> getQueryValue(IssueQuery issueQuery, IssueQueryDataConfiguration configuration, IssueQueryFilter issueQueryFilter)
    {
        // The ids are read directly from the filter, and the filter's Optional is returned
        // unchanged, whether empty or holding a list.
        return issueQueryFilter.getProjectIds();
    }

    @Override
    public boolean isCalculationRelevant()
    {
        // Returns false, as the status, theme and summary translators do.
        return false;
    }
}
