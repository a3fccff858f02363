/*
 * Spring component that holds the single injected AgileEpicLinkManagerServiceBridge and returns
 * that same instance from every get() call. It has no state or logic of its own.
 */
package com.atlassian.rm.common.bridges.agile.issuelink;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.common.bridges.agile.issuelink.AgileEpicLinkManagerServiceBridgeProxy")
public class AgileEpicLinkManagerServiceBridgeProxy
{
    private final AgileEpicLinkManagerServiceBridge bridge;

    @Autowired
    AgileEpicLinkManagerServiceBridgeProxy(final AgileEpicLinkManagerServiceBridge bridge)
    {
        this.bridge = bridge;
    }

    public AgileEpicLinkManagerServiceBridge get()
    {
        return bridge;
    }
}
