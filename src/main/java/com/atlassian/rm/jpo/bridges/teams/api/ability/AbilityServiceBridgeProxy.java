/*
 * Hands out the AbilityServiceBridge that Spring injects. The bean is registered under the class's
 * full name, and get() returns the same instance on every call.
 */
package com.atlassian.rm.jpo.bridges.teams.api.ability;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.bridges.teams.api.ability.AbilityServiceBridgeProxy")
public class AbilityServiceBridgeProxy
{
    private final AbilityServiceBridge bridge;

    @Autowired
    AbilityServiceBridgeProxy(final AbilityServiceBridge bridge)
    {
        this.bridge = bridge;
    }

    public AbilityServiceBridge get()
    {
        return bridge;
    }
}
