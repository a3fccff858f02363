/*
 * Plugs plan creation into the shared background runner: execute queues a CreatePlanRequest and
 * returns a job id, and that job's Future later yields the Long that planService.createPlan
 * returned.
 */
package com.atlassian.rm.jpo.core.plan.jobs;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.rm.jpo.core.plan.CreatePlanRequest;
import com.atlassian.rm.jpo.core.plan.PlanService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Creates plans in the background; a job's outcome is the new plan's id.
 */
@Component("com.atlassian.rm.jpo.core.plan.jobs.PlanCreationJobExecutor")
public class PlanCreationJobExecutor extends PlanJobExecutor<CreatePlanRequest, Long>
{
    private final PlanService planService;

    @Autowired
    public PlanCreationJobExecutor(@Lazy final PlanService planService, final JiraAuthenticationContext authenticationContext)
    {
        super(authenticationContext);
        this.planService = planService;
    }

    @Override
    protected Long run(final CreatePlanRequest request) throws Exception
    {
        return planService.createPlan(request);
    }
}
