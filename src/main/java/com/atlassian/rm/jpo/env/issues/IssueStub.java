/*
 * An immutable summary of a host issue that keeps its id, key, summary, type id and an optional
 * assignee. The type id is held as a string, while the id is a primitive long.
 */
package com.atlassian.rm.jpo.env.issues;

import com.atlassian.rm.jpo.bridges.teams.api.persons.JiraUser;
import com.atlassian.rm.jpo.env.issuestatus.IssueStatus;

import java.util.Optional;

public class IssueStub
{
    private final long id;
    private final String key;
    private final String summary;
    private final String typeId;
    private final Optional<JiraUser> assignee;

    @SuppressWarnings("checkstyle:ParameterNumber")
    public IssueStub(final long id, final String key, final Long number, final long projectId, final String summary, final String typeId,
                     final IssueStatus status, final Optional<JiraUser> assignee, final Optional<String> rank)
    {
        this.id = id;
        this.key = key;
        this.summary = summary;
        this.typeId = typeId;
        this.assignee = assignee;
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

    /**
     * An empty Optional, not null, marks a missing assignee, stored exactly as passed to the
     * constructor.
     */
    public Optional<JiraUser> getAssignee()
    {
        return assignee;
    }
}
