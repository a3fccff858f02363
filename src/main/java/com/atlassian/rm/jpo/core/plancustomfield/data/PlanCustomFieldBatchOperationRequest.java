/*
 * Carries the plan custom field requests that the service inserts one after another.
 */
package com.atlassian.rm.jpo.core.plancustomfield.data;

import java.util.List;

public class PlanCustomFieldBatchOperationRequest
{
    /**
     * Holds the caller's list itself, not a copy of it.
     */
    private final List<PlanCustomFieldRequest> requests;

    public PlanCustomFieldBatchOperationRequest(final List<PlanCustomFieldRequest> requests)
    {
        this.requests = requests;
    }

    public List<PlanCustomFieldRequest> getRequests()
    {
        return requests;
    }
}
