package com.atlassian.rm.jpo.env.issues;

import com.atlassian.rm.jpo.bridges.teams.api.persons.JiraUser;
import com.atlassian.rm.jpo.env.issuestatus.IssueStatus;

import java.util.Optional;

/**
 * A host issue as lists and pickers show it.
 */
public class IssueStub
{
    private final long id;
    private final String key;
    private final Long number;
    private final long projectId;
    private final String summary;
    private final String typeId;
    private final IssueStatus status;
    private final Optional<JiraUser> assignee;
    private final Optional<String> rank;

    @SuppressWarnings("checkstyle:ParameterNumber")
    public IssueStub(final long id, final String key, final Long number, final long projectId, final String summary, final String typeId,
                     final IssueStatus status, final Optional<JiraUser> assignee, final Optional<String> rank)
    {
        this.id = id;
        this.key = key;
        this.number = number;
        this.projectId = projectId;
        this.summary = summary;
        this.typeId = typeId;
        this.status = status;
        this.assignee = assignee;
        this.rank = rank;
    }

    public long getId()
    {
        return id;
    }

    public String getKey()
    {
        return key;
    }

    public String getSummary()
    {
        return summary;
    }

    public String getTypeId()
    {
        return typeId;
    }

    public Optional<JiraUser> getAssignee()
    {
        return assignee;
    }
}
