/*
 * Columns of one plan permission row; the permission itself is an integer code.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A permission on a plan given to a user (by key) or a group (by name).
 */
public interface PlanPermissionSchema
{
    Long getPlan();

    String getHolderType();

    String getHolderKey();

    Integer getPermission();
}
