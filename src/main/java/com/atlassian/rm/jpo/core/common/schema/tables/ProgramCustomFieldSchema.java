package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A host custom field a program uses.
 */
public interface ProgramCustomFieldSchema
{
    Long getProgram();

    Long getCustomFieldId();
}
