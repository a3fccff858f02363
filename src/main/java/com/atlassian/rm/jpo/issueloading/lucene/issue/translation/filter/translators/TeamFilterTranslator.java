/*
 * Restricts issues to chosen teams. The translator passes the team-id index field and the team ids
 * from the query filter to its base class, which receives the index service in the constructor.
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

@Component(value = "com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators.TeamFilterTranslator")
class TeamFilterTranslator extends BaseDisjunctIdQueryTranslator<String>
{
    @Autowired
    public TeamFilterTranslator(EnvironmentIndexService indexService)
    {
        super(indexService);
    }

    @Override
    protected String getFieldNameForIdQuery(IssueFieldNamingDefinition fieldNaming)
    {
        return fieldNaming.getTeamIdFieldName();
    }


    @Override
    public Optional<List<String>> getQueryValue(IssueQuery issueQuery, IssueQueryDataConfiguration configuration, IssueQueryFilter issueQueryFilter)
    {
        // The filter's team-id Optional is returned unchanged. An empty Optional is also passed
        // through untouched.
        return issueQueryFilter.getTeamIds();
    }

    @Override
    public boolean isCalculationRelevant()
    {
        // Returns true, as the time range and version translators do, while the project, status,
        // theme and summary translators return false.
        return true;
    }
}
