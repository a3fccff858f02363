/*
 * Columns linking a custom field to a program.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ProgramCustomFieldSchema
{
    Long getProgram();

    Long getCustomFieldId();
}
