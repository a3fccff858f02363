/*
 * Spring component that holds the one injected IndexServiceBridge and returns that same instance
 * from get().
 */
package com.atlassian.rm.common.bridges.jira.index;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.common.bridges.jira.index.IndexServiceBridgeProxy")
public class IndexServiceBridgeProxy
{
    private final IndexServiceBridge bridge;

    @Autowired
    IndexServiceBridgeProxy(final IndexServiceBridge bridge)
    {
        this.bridge = bridge;
    }

    public IndexServiceBridge get()
    {
        return bridge;
    }
}
