/*
 * Names one program and a set of custom field ids to act on together. The set is stored as given,
 * without copying.
 */
package com.atlassian.rm.jpo.core.programcustomfield.data;

import java.util.Set;

public class ProgramCustomFieldBatchOperationRequest
{
    private final long programId;
    private final Set<Long> customFieldIds;

    public ProgramCustomFieldBatchOperationRequest(final long programId, final Set<Long> customFieldIds)
    {
        this.programId = programId;
        this.customFieldIds = customFieldIds;
    }

    public long getProgramId()
    {
        return programId;
    }

    public Set<Long> getCustomFieldIds()
    {
        return customFieldIds;
    }
}
