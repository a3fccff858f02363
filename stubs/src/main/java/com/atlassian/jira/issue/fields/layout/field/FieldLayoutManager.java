// Stand-in of the host's field configuration: the fields an issue of a project must have.
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.standin.HostData;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class FieldLayoutManager
{
    private final HostData hostData;

    public FieldLayoutManager(final HostData hostData)
    {
        this.hostData = hostData;
    }

    /**
     * Project, issue type and summary, and the project's required fields of the host's data, by host field id.
     */
    public Set<String> getRequiredFieldIds(final Long projectId)
    {
        final Set<String> required = new LinkedHashSet<>(List.of("pid", "issuetype", "summary"));
        hostData.seed().projects.stream().filter(project -> Objects.equals(project.id, projectId)).findFirst()
                .ifPresent(project -> required.addAll(project.requiredFields));
        return required;
    }
}
