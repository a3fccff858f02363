/*
 * An immutable pair of a permission holder and the permission it is granted. establishPermission
 * reads it to fill one row, and CreatePlanRequest carries a list of them. Neither value is checked
 * for null.
 */
package com.atlassian.rm.jpo.core.permissions.data;

import com.atlassian.rm.jpo.api.permissions.data.Permission;
import com.atlassian.rm.jpo.env.permissions.PermissionHolder;

public final class PermissionAssignment
{
    private final PermissionHolder permissionHolder;
    private final Permission permission;

    public PermissionAssignment(final PermissionHolder permissionHolder, final Permission permission)
    {
        this.permissionHolder = permissionHolder;
        this.permission = permission;
    }

    public PermissionHolder getPermissionHolder()
    {
        return permissionHolder;
    }

    public Permission getPermission()
    {
        return permission;
    }
}
