// Stand-in of the host's project component of an issue.
package com.atlassian.jira.bc.project.component;

public class ProjectComponent
{
    private final Long id;

    public ProjectComponent(final Long id)
    {
        this.id = id;
    }

    public Long getId()
    {
        return id;
    }
}
