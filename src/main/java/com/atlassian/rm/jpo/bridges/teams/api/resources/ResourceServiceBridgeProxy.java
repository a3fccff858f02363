/*
 * Holds the Spring-injected ResourceServiceBridge and returns it from get(). The bean is named by
 * the class's full name, and the constructor is package-private.
 */
package com.atlassian.rm.jpo.bridges.teams.api.resources;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.bridges.teams.api.resources.ResourceServiceBridgeProxy")
public class ResourceServiceBridgeProxy
{
    private final ResourceServiceBridge bridge;

    @Autowired
    ResourceServiceBridgeProxy(final ResourceServiceBridge bridge)
    {
        this.bridge = bridge;
    }

    public ResourceServiceBridge get()
    {
        return bridge;
    }
}
