package com.atlassian.rm.common.env.permissions;

import java.util.EnumSet;
import java.util.Set;

/**
 * A system-wide permission of the plug-in, granted to users and groups.
 */
public enum PluginPermission
{
    Admin("admin"),
    TeamManagementAccess("team-mgmt");

    private final String targetId;

    PluginPermission(final String targetId)
    {
        this.targetId = targetId;
    }

    String getTargetId()
    {
        return targetId;
    }

    /**
     * A check that passes with any one of the permissions.
     */
    public static Set<PluginPermission> or(final PluginPermission first, final PluginPermission... others)
    {
        return EnumSet.of(first, others);
    }
}
