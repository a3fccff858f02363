/*
 * Columns of the program table: title, owner and description.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A program, a group of plans; the owner is a user key.
 */
public interface ProgramSchema
{
    String getTitle();

    String getOwner();

    String getDescription();
}
