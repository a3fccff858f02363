/*
 * Lists the getters whose names QPluginPermission turns into the columns of the permission table.
 */
package com.atlassian.rm.common.env.permissions;

/**
 * A grant of a permission on a target (the system or a plan) to a holder (a user key or a group name).
 */
public interface PluginPermissionSchema
{
    String getTargetType();

    String getTargetId();

    String getHolderType();

    String getHolderId();

    Integer getPermission();

    Long getVersion();
}
