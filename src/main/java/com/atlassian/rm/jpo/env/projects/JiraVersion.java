/*
 * An immutable copy of a host version's id, project id and name, built only by code in this
 * package such as EnvironmentVersionService.
 */
package com.atlassian.rm.jpo.env.projects;

import com.atlassian.jira.project.version.Version;

public class JiraVersion
{
    private final long id;
    private final long projectId;
    private final String name;

    JiraVersion(final Version version)
    {
        this.id = version.getId();
        this.projectId = version.getProjectId();
        this.name = version.getName();
    }

    public long getId()
    {
        return id;
    }

    public long getProjectId()
    {
        return projectId;
    }

    public String getName()
    {
        return name;
    }
}
