// Stand-in of the host's projects: the projects of the host's data.
package com.atlassian.jira.project;

import com.atlassian.jira.standin.HostData;

import org.springframework.stereotype.Component;

@Component
public class ProjectManager
{
    private final HostData hostData;

    public ProjectManager(final HostData hostData)
    {
        this.hostData = hostData;
    }

    /**
     * Null when there is no project with the key.
     */
    public Project getProjectObjByKey(final String key)
    {
        return hostData.seed().projects.stream().filter(project -> project.key.equals(key)).findFirst().map(Project::new).orElse(null);
    }

    /**
     * Null when there is no such project.
     */
    public Project getProjectObj(final Long id)
    {
        return hostData.seed().projects.stream().filter(project -> project.id == id).findFirst().map(Project::new).orElse(null);
    }
}
