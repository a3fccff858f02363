/*
 * Hands out the single PluginPermissionManagementServiceBridge it was built with. get only returns
 * that field and never throws PluginNotAvailableException, but callers must still handle the
 * exception because it is declared.
 */
package com.atlassian.rm.jpo.bridges.roadmap.api.api.permissions;

import com.atlassian.rm.common.bridges.api.plugins.PluginNotAvailableException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.bridges.roadmap.api.api.permissions.PluginPermissionManagementServiceBridgeProxy")
public class PluginPermissionManagementServiceBridgeProxy
{
    private final PluginPermissionManagementServiceBridge bridge;

    @Autowired
    PluginPermissionManagementServiceBridgeProxy(final PluginPermissionManagementServiceBridge bridge)
    {
        this.bridge = bridge;
    }

    public PluginPermissionManagementServiceBridge get() throws PluginNotAvailableException
    {
        return bridge;
    }
}
