/*
 * Copies an issue's id, summary and project id when constructed, so later changes to that issue
 * are not seen.
 */
package com.atlassian.rm.jpo.env.issues;

import com.atlassian.jira.issue.Issue;

class DefaultSimpleIssueAttributes implements SimpleIssueAttributes
{
    private final long id;
    private final String summary;
    private final long projectId;

    DefaultSimpleIssueAttributes(final Issue issue)
    {
        // Unboxing throws NullPointerException if the issue has no id, and the same holds for the
        // project id below.
        this.id = issue.getId();
        this.summary = issue.getSummary();
        this.projectId = issue.getProjectId();
    }

    @Override
    public long getId()
    {
        return id;
    }

    @Override
    public String getSummary()
    {
        return summary;
    }

    @Override
    public long getProjectId()
    {
        return projectId;
    }
}
