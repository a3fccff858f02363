/*
 * Maps each system permission of the plug-in to the target id that its grants carry in the
 * permission table. The or method builds the set that EnvironmentPluginPermissionsService.check
 * accepts.
 */
package com.atlassian.rm.common.env.permissions;

import static com.atlassian.rm.jpo.bridges.roadmap.api.api.permissions.PluginPermission.ID_SYS_ADMIN;
import static com.atlassian.rm.jpo.bridges.roadmap.api.api.permissions.PluginPermission.ID_SYS_TEAM_MANAGEMENT_ACCESS;

import java.util.EnumSet;
import java.util.Set;

/**
 * A system-wide permission of the plug-in, granted to users and groups.
 */
public enum PluginPermission
{
    Admin(ID_SYS_ADMIN),
    TeamManagementAccess(ID_SYS_TEAM_MANAGEMENT_ACCESS);

    private final String targetId;

    PluginPermission(final String targetId)
    {
        this.targetId = targetId;
    }

    /**
     * This getter is package-private, so only the permission check in this package reads target
     * ids.
     */
    String getTargetId()
    {
        return targetId;
    }

    /**
     * A check that passes with any one of the permissions.
     */
    public static Set<PluginPermission> or(final PluginPermission first, final PluginPermission... others)
    {
        // EnumSet drops repeats and keeps declaration order, so or(TeamManagementAccess, Admin,
        // Admin) gives {Admin, TeamManagementAccess}.
        return EnumSet.of(first, others);
    }
}
