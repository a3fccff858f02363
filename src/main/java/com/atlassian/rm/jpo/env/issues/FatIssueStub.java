package com.atlassian.rm.jpo.env.issues;

import com.atlassian.rm.jpo.bridges.teams.api.persons.JiraUser;
import com.atlassian.rm.jpo.env.issuestatus.IssueStatus;
import com.atlassian.rm.jpo.env.issuetypes.IssueType;
import com.atlassian.rm.jpo.env.projects.DefaultJiraProject;

import java.util.Optional;

import javax.annotation.Nullable;

/**
 * A host issue with its project, type and baseline dates (epoch milliseconds, null when not set).
 */
public class FatIssueStub
{
    private final long id;
    private final String key;
    private final Long number;
    private final DefaultJiraProject project;
    private final String summary;
    private final IssueType type;
    private final IssueStatus status;
    private final Optional<JiraUser> assignee;
    private final Optional<String> rank;
    private final Long baselineStart;
    private final Long baselineEnd;

    @SuppressWarnings("checkstyle:ParameterNumber")
    public FatIssueStub(final long id, final String key, final Long number, final DefaultJiraProject project, final String summary,
                        final IssueType type, final IssueStatus status, final Optional<JiraUser> assignee, final Optional<String> rank,
                        @Nullable final Long baselineStart, @Nullable final Long baselineEnd)
    {
        this.id = id;
        this.key = key;
        this.number = number;
        this.project = project;
        this.summary = summary;
        this.type = type;
        this.status = status;
        this.assignee = assignee;
        this.rank = rank;
        this.baselineStart = baselineStart;
        this.baselineEnd = baselineEnd;
    }

    public DefaultJiraProject getProject()
    {
        return project;
    }

    public IssueType getType()
    {
        return type;
    }

    @Nullable
    public Long getBaselineStart()
    {
        return baselineStart;
    }
}
