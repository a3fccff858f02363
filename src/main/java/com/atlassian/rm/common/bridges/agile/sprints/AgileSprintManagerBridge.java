/*
 * Looks sprints up by id, by board or by name in the host's SprintManager and copies each into an
 * AgileSprint through toAgileSprint. The results are snapshots, so later changes to a sprint do
 * not show in them.
 */
package com.atlassian.rm.common.bridges.agile.sprints;

import com.atlassian.jira.agile.Sprint;
import com.atlassian.jira.agile.SprintManager;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The host's agile sprints, read without the current user's board permissions.
 */
@Component("com.atlassian.rm.common.bridges.agile.sprints.AgileSprintManagerBridge")
public class AgileSprintManagerBridge
{
    private final SprintManager sprintManager;

    @Autowired
    AgileSprintManagerBridge(final SprintManager sprintManager)
    {
        this.sprintManager = sprintManager;
    }

    public Optional<AgileSprint> getSprintWithoutPermissionCheck(final long id)
    {
        // The host's Optional is mapped, so an absent sprint passes through as an empty Optional.
        return sprintManager.getSprint(id).map(AgileSprintManagerBridge::toAgileSprint);
    }

    public List<AgileSprint> findSprintsForBoardWithoutPermissionCheck(final long boardId)
    {
        // Stream.toList gives an unmodifiable list, in the order the host returns the sprints.
        return sprintManager.findSprintsByBoard(boardId).stream().map(AgileSprintManagerBridge::toAgileSprint).toList();
    }

    public List<AgileSprint> findSprintsByNameWithoutPermissionCheck(final String name)
    {
        // Several sprints may share a name, so every match is returned, each converted the same
        // way.
        return sprintManager.findSprintsByName(name).stream().map(AgileSprintManagerBridge::toAgileSprint).toList();
    }

    private static AgileSprint toAgileSprint(final Sprint sprint)
    {
        return new AgileSprint(sprint.getId(), sprint.getName(), sprint.getState());
    }
}
