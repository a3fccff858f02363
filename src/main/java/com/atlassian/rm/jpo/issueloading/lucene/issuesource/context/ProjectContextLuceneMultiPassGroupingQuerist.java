/*
 * Groups and sorts index documents by the project field in multi-pass grouping queries, so each
 * project's documents come out together.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issuesource.context;

import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.issueloading.lucene.common.LuceneMultiPassGroupingQuerist;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.lucene.issuesource.context.ProjectContextLuceneMultiPassGroupingQuerist")
class ProjectContextLuceneMultiPassGroupingQuerist extends LuceneMultiPassGroupingQuerist
{
    private final IssueFieldNaming fieldNaming;

    @Autowired
    ProjectContextLuceneMultiPassGroupingQuerist(final EnvironmentIndexService indexService, final IssueFieldNaming fieldNaming)
    {
        // Hands the index's field cache to the superclass.
        super(indexService.getFieldCache());
        this.fieldNaming = fieldNaming;
    }

    @Override
    protected String getGroupingFieldName()
    {
        // The name is fetched again on every call, not stored.
        return fieldNaming.get().getProjectFieldName();
    }

    @Override
    protected String getSortingFieldName()
    {
        // Sorts on the same field it groups by, which keeps each project's groups adjacent.
        return fieldNaming.get().getProjectFieldName();
    }
}
