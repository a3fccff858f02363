/*
 * Spring component that reads sprints through the sprint manager bridge proxy, without a
 * permission check, and maps each one into an EnvironmentAgileSprint. The proxy's get() is called
 * on every request rather than cached here.
 */
package com.atlassian.rm.jpo.env.sprints;

import com.atlassian.rm.common.bridges.agile.sprints.AgileSprintManagerBridgeProxy;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.env.sprints.EnvironmentAgileSprintService")
public class EnvironmentAgileSprintService
{
    private final AgileSprintManagerBridgeProxy sprintManagerBridgeProxy;

    @Autowired
    public EnvironmentAgileSprintService(final AgileSprintManagerBridgeProxy sprintManagerBridgeProxy)
    {
        this.sprintManagerBridgeProxy = sprintManagerBridgeProxy;
    }

    public Optional<EnvironmentAgileSprint> getSprintWithoutPermissionCheck(final long id)
    {
        // State.valueOf needs the bridge's state string to equal FUTURE, ACTIVE or CLOSED exactly;
        // any other value throws IllegalArgumentException. An absent sprint gives an empty
        // Optional.
        return sprintManagerBridgeProxy.get().getSprintWithoutPermissionCheck(id)
                .map(sprint -> new EnvironmentAgileSprint(sprint.getId(), sprint.getName(), EnvironmentAgileSprint.State.valueOf(sprint.getState())));
    }

    /**
     * The board's sprints in any of the states.
     */
    public List<EnvironmentAgileSprint> findSprintsWithoutPermissionCheck(final long boardId, final Set<EnvironmentAgileSprint.State> states)
    {
        return sprintManagerBridgeProxy.get().findSprintsForBoardWithoutPermissionCheck(boardId).stream()
                .map(sprint -> new EnvironmentAgileSprint(sprint.getId(), sprint.getName(), EnvironmentAgileSprint.State.valueOf(sprint.getState())))
                .filter(sprint -> states.contains(sprint.getState())).toList();
    }
}
