// Stand-in of the host's project components: the components of the host's data.
package com.atlassian.jira.bc.project.component;

import com.atlassian.jira.bc.EntityNotFoundException;
import com.atlassian.jira.standin.HostData;

import org.springframework.stereotype.Component;

@Component
public class ProjectComponentManager
{
    private final HostData hostData;

    public ProjectComponentManager(final HostData hostData)
    {
        this.hostData = hostData;
    }

    public ProjectComponent find(final Long id) throws EntityNotFoundException
    {
        return hostData.seed().components.stream().filter(component -> component.id == id).findFirst().map(ProjectComponent::new)
                .orElseThrow(() -> new EntityNotFoundException("No component with id " + id));
    }

    /**
     * Null when the project has no component of the name.
     */
    public ProjectComponent findByComponentName(final Long projectId, final String name)
    {
        return hostData.seed().components.stream().filter(component -> component.projectId == projectId && component.name.equalsIgnoreCase(name))
                .findFirst().map(ProjectComponent::new).orElse(null);
    }
}
