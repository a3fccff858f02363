/*
 * Holds the Spring-injected TeamServiceBridge and returns it from get(). The bean is named by the
 * class's full name, and the constructor is package-private.
 */
package com.atlassian.rm.jpo.bridges.teams.api.teams;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.bridges.teams.api.teams.TeamServiceBridgeProxy")
public class TeamServiceBridgeProxy
{
    private final TeamServiceBridge bridge;

    @Autowired
    TeamServiceBridgeProxy(final TeamServiceBridge bridge)
    {
        this.bridge = bridge;
    }

    public TeamServiceBridge get()
    {
        return bridge;
    }
}
