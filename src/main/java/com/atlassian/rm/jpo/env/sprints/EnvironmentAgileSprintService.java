package com.atlassian.rm.jpo.env.sprints;

import com.atlassian.rm.common.bridges.agile.sprints.AgileSprintManagerBridgeProxy;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The host's agile sprints.
 */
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
        return sprintManagerBridgeProxy.get().getSprintWithoutPermissionCheck(id)
                .map(sprint -> new EnvironmentAgileSprint(sprint.getId(), sprint.getName(), EnvironmentAgileSprint.State.valueOf(sprint.getState())));
    }
}
