/*
 * Spring component that holds the one injected AgileSprintManagerBridge and returns that same
 * instance from each get() call.
 */
package com.atlassian.rm.common.bridges.agile.sprints;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.common.bridges.agile.sprints.AgileSprintManagerBridgeProxy")
public class AgileSprintManagerBridgeProxy
{
    private final AgileSprintManagerBridge bridge;

    @Autowired
    AgileSprintManagerBridgeProxy(final AgileSprintManagerBridge bridge)
    {
        this.bridge = bridge;
    }

    public AgileSprintManagerBridge get()
    {
        return bridge;
    }
}
