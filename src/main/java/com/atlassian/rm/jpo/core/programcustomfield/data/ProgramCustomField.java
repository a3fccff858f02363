/*
 * Pairs a program id with the id of one custom field linked to it, as read from one row of the
 * link table.
 */
package com.atlassian.rm.jpo.core.programcustomfield.data;

public class ProgramCustomField
{
    private final long programId;
    private final long customFieldId;

    public ProgramCustomField(final long programId, final long customFieldId)
    {
        this.programId = programId;
        this.customFieldId = customFieldId;
    }

    public long getProgramId()
    {
        return programId;
    }

    public long getCustomFieldId()
    {
        return customFieldId;
    }
}
