// Stand-in of the host's project component, one of the components of the host's data.
package com.atlassian.jira.bc.project.component;

import com.atlassian.jira.standin.HostData;

public class ProjectComponent
{
    private final Long id;
    private final Long projectId;
    private final String name;

    /**
     * Leaves project id and name null, which the host's components always carry.
     */
    public ProjectComponent(final Long id)
    {
        this(id, null, null);
    }

    public ProjectComponent(final HostData.Component component)
    {
        this(component.id, component.projectId, component.name);
    }

    private ProjectComponent(final Long id, final Long projectId, final String name)
    {
        this.id = id;
        this.projectId = projectId;
        this.name = name;
    }

    public Long getId()
    {
        return id;
    }

    public Long getProjectId()
    {
        return projectId;
    }

    public String getName()
    {
        return name;
    }
}
