// Stand-in of the host's agile sprints, those of the host's data.
package com.atlassian.jira.agile;

import com.atlassian.jira.standin.HostData;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class SprintManager
{
    private final HostData hostData;

    public SprintManager(final HostData hostData)
    {
        this.hostData = hostData;
    }

    public Optional<Sprint> getSprint(final long id)
    {
        return hostData.seed().sprints.stream().filter(sprint -> sprint.id == id).findFirst().map(Sprint::new);
    }

    public List<Sprint> findSprintsByBoard(final long boardId)
    {
        return hostData.seed().sprints.stream().filter(sprint -> Long.valueOf(boardId).equals(sprint.boardId)).map(Sprint::new).toList();
    }

    public List<Sprint> findSprintsByName(final String name)
    {
        return hostData.seed().sprints.stream().filter(sprint -> sprint.name.equalsIgnoreCase(name)).map(Sprint::new).toList();
    }
}
