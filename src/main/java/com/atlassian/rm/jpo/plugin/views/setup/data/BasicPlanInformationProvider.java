/*
 * Builds the JSON-ready basic information for the plan named by the request's "id" query
 * parameter. getData reads the id and loads the plan through the plan service. It then drops any
 * issue sources that the issue source service filters out as deleted, enriches the remaining
 * sources, and wraps the plan and the enriched sources in a GsonBasicPlanInformation. An unknown
 * plan id ends the call with PlanNotFoundException instead of an empty result. The class
 * annotation declares the query parameter as the origin of the plan id for the portfolio plan
 * permission check.
 */
package com.atlassian.rm.jpo.plugin.views.setup.data;

import com.atlassian.jira.web.HttpServletVariables;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.env.EnvironmentServiceException;
import com.atlassian.rm.common.plugin.views.common.data.common.GsonDataProvider;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.core.issuesource.IssueSourceEnricher;
import com.atlassian.rm.jpo.core.issuesource.IssueSourceService;
import com.atlassian.rm.jpo.core.issuesource.data.EnrichedIssueSource;
import com.atlassian.rm.jpo.core.plan.PlanService;
import com.atlassian.rm.jpo.core.plan.data.DeepPlan;
import com.atlassian.rm.jpo.plugin.views.common.data.PlanNotFoundException;
import com.atlassian.rm.jpo.plugin.views.common.data.RequestParameterAccessor;
import com.atlassian.rm.jpo.rest.permissions.IdOrigin;
import com.atlassian.rm.jpo.rest.permissions.PortfolioPlanPermissions;
import com.atlassian.rm.jpo.rest.service.plan.GsonBasicPlan;
import com.atlassian.rm.jpo.rest.service.plan.GsonBasicPlanInformation;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.plugin.views.setup.data.BasicPlanInformationProvider")
@PortfolioPlanPermissions(origin = IdOrigin.QUERY_PARAM)
public class BasicPlanInformationProvider implements GsonDataProvider<GsonBasicPlanInformation>
{
    /**
     * Gives access to the HTTP request, which getData reads again on each call.
     */
    private final HttpServletVariables servletVariables;

    private final PlanService planService;

    private final IssueSourceEnricher issueSourceEnricher;
    
    private final IssueSourceService issueSourceService;

    @Autowired
    public BasicPlanInformationProvider(
            HttpServletVariables servletVariables,
            PlanService planService,
            IssueSourceEnricher issueSourceEnricher,
            IssueSourceService issueSourceService)
    {
        this.servletVariables = servletVariables;
        this.planService = planService;
        this.issueSourceEnricher = issueSourceEnricher;
        this.issueSourceService = issueSourceService;
    }

    @Override
    public GsonBasicPlanInformation getData()
            throws Exception
    {
        // A fresh accessor is made on every call, wrapping whichever request is current at that
        // moment.
        RequestParameterAccessor parameterAccessor = new RequestParameterAccessor(
                servletVariables.getHttpRequest());
        // The id is read from the query parameter named "id", the same origin the class-level
        // permission annotation declares.
        long planId = parameterAccessor.getLong("id");

        // The plan is loaded first, so an unknown id throws before any issue source work is done.
        final DeepPlan plan = getPlan(planId);
        Iterable<EnrichedIssueSource> issueSources = getIssueSources(plan);

        return new GsonBasicPlanInformation(GsonBasicPlan.create(plan, issueSources));
    }

    private DeepPlan getPlan(long planId) throws Exception
    {
        // The plan service answers with an Optional; an empty result is turned into an exception,
        // not a null.
        Optional<DeepPlan> plan = planService.getPlan(planId);

        if (plan.isPresent())
        {
            return plan.get();
        }
        else
        {
            // For example, plan id 42 produces the message "Could not load plan 42".
            throw new PlanNotFoundException("Could not load plan " + planId);
        }
    }

    private Iterable<EnrichedIssueSource> getIssueSources(DeepPlan plan)
            throws EnvironmentServiceException, DataValidationException
    {
        List<IssueSource> issueSources = plan.getIssueSources();
        
        // Deleted sources are filtered out before enrichment, so they are never enriched or sent
        // to the client.
        List<IssueSource> existingIssueSources = issueSourceService.filterDeletedIssueSources(issueSources);

        // Only the values of the result from enrich are passed on, and false is passed as its
        // second argument here.
        return issueSourceEnricher.enrich(existingIssueSources, false).values();
    }
}
