/*
 * Wraps a basic plan under a "plan" key for a response body.
 */
package com.atlassian.rm.jpo.rest.service.plan;

import com.google.gson.annotations.Expose;

public class GsonBasicPlanInformation
{
    @Expose
    private final GsonBasicPlan plan;

    public GsonBasicPlanInformation(final GsonBasicPlan plan)
    {
        this.plan = plan;
    }
}
