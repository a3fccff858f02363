/*
 * Queues plan restructuring on the shared background runner; execute returns a job id whose Future
 * carries no value and only tells whether restructurePlan finished or threw.
 */
package com.atlassian.rm.jpo.core.plan.jobs;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.rm.jpo.core.plan.PlanService;
import com.atlassian.rm.jpo.core.plan.RestructurePlanRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Restructures plans in the background.
 */
@Component("com.atlassian.rm.jpo.core.plan.jobs.PlanRestructureJobExecutor")
public class PlanRestructureJobExecutor extends PlanJobExecutor<RestructurePlanRequest, Void>
{
    private final PlanService planService;

    @Autowired
    public PlanRestructureJobExecutor(@Lazy final PlanService planService, final JiraAuthenticationContext authenticationContext)
    {
        super(authenticationContext);
        this.planService = planService;
    }

    @Override
    protected Void run(final RestructurePlanRequest request) throws Exception
    {
        planService.restructurePlan(request);
        // Void admits only null, so a successful job's Future.get returns null, while a failure
        // surfaces as ExecutionException.
        return null;
    }
}
