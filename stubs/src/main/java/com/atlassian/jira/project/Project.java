// Stand-in of the host's project, one of the projects of the host's data.
package com.atlassian.jira.project;

import com.atlassian.jira.standin.HostData;

public class Project
{
    private final HostData.Project project;

    public Project(final HostData.Project project)
    {
        this.project = project;
    }

    public Long getId()
    {
        return project.id;
    }

    public String getKey()
    {
        return project.key;
    }

    public String getName()
    {
        return project.name;
    }
}
