/*
 * Columns of one program permission row, mirroring the plan permission columns.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A permission on a program given to a user (by key) or a group (by name).
 */
public interface ProgramPermissionSchema
{
    Long getProgram();

    String getHolderType();

    String getHolderKey();

    Integer getPermission();
}
