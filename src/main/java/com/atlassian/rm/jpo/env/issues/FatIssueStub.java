/*
 * An immutable carrier that exposes an issue's project, type and baseline start, built with the
 * full set of stub attributes.
 */
package com.atlassian.rm.jpo.env.issues;

import com.atlassian.rm.jpo.bridges.teams.api.persons.JiraUser;
import com.atlassian.rm.jpo.env.issuestatus.IssueStatus;
import com.atlassian.rm.jpo.env.issuetypes.IssueType;
import com.atlassian.rm.jpo.env.projects.DefaultJiraProject;

import java.util.Optional;

import javax.annotation.Nullable;

/**
 * A host issue with its project, type and baseline start (epoch milliseconds, null when not set).
 */
public class FatIssueStub
{
    private final DefaultJiraProject project;
    private final IssueType type;
    private final Long baselineStart;

    @SuppressWarnings("checkstyle:ParameterNumber")
    public FatIssueStub(final long id, final String key, final Long number, final DefaultJiraProject project, final String summary,
                        final IssueType type, final IssueStatus status, final Optional<JiraUser> assignee, final Optional<String> rank,
                        @Nullable final Long baselineStart, @Nullable final Long baselineEnd)
    {
        this.project = project;
        this.type = type;
        this.baselineStart = baselineStart;
    }

    public DefaultJiraProject getProject()
    {
        return project;
    }

    public IssueType getType()
    {
        return type;
    }

    /**
     * Null, not an empty Optional, marks a missing value, so callers must check before unboxing to
     * long.
     */
    @Nullable
    public Long getBaselineStart()
    {
        return baselineStart;
    }
}
