/*
 * Gathers the checks and lookups that SimplePlansView needs into one object. Each method delegates
 * to a preflight, authorization, request parameter, plan, scenario or cached plan information
 * collaborator. Most return the collaborator's answer unchanged. getScenarioIdRequestParameter
 * adds its own parsing and existence rule on top of the raw parameter. getPlanInformation and
 * getCachedPlanTitle both work through the same CachedPlanInformationComponent.
 */
package com.atlassian.rm.jpo.plugin.views.simpleplans.view;

import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.basics.scenario.ScenarioNotFoundException;
import com.atlassian.rm.jpo.core.plan.PlanService;
import com.atlassian.rm.jpo.core.scenario.ScenarioService;
import com.atlassian.rm.jpo.plugin.views.common.authorization.ViewPreflightChecksComponent;
import com.atlassian.rm.jpo.plugin.views.common.data.ParameterProvider;
import com.atlassian.rm.jpo.plugin.views.plan.common.CachedPlanAuthorizationComponent;
import com.atlassian.rm.jpo.plugin.views.plan.common.CachedPlanInformation;
import com.atlassian.rm.jpo.plugin.views.plan.common.CachedPlanInformationComponent;
import com.atlassian.rm.jpo.plugin.views.plan.view.common.PlanTitleProvider;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.plugin.views.simpleplans.view.SimplePlansViewComponent")
public class SimplePlansViewComponent
{
    private final ViewPreflightChecksComponent viewPreflightChecksComponent;
    private final CachedPlanAuthorizationComponent cachedPlanAuthorizationComponent;
    private final ParameterProvider parameterProvider;
    private final PlanService planService;
    private final ScenarioService scenarioService;
    private final CachedPlanInformationComponent cachedPlanInformationComponent;

    @Autowired
    public SimplePlansViewComponent(
            ViewPreflightChecksComponent viewPreflightChecksComponent,
            CachedPlanAuthorizationComponent cachedPlanAuthorizationComponent,
            ParameterProvider parameterProvider,
            PlanService planService,
            ScenarioService scenarioService,
            CachedPlanInformationComponent cachedPlanInformationComponent)
    {
        this.viewPreflightChecksComponent = viewPreflightChecksComponent;
        this.cachedPlanAuthorizationComponent = cachedPlanAuthorizationComponent;
        this.parameterProvider = parameterProvider;
        this.planService = planService;
        this.scenarioService = scenarioService;
        this.cachedPlanInformationComponent = cachedPlanInformationComponent;
    }

    public boolean isReady()
    {
        return viewPreflightChecksComponent.isReady();
    }

    public boolean isAuthorized()
            throws Exception
    {
        return cachedPlanAuthorizationComponent.isAuthorizedInJira();
    }

    public boolean areDependenciesSatisfied()
    {
        return viewPreflightChecksComponent.areDependenciesSatisfied();
    }

    /**
     * The permissions are taken from the authorization object returned for this one plan id.
     */
    public boolean hasViewPermissions(long planId)
            throws Exception
    {
        return cachedPlanAuthorizationComponent.getAuthorization(planId).hasViewPermissions();
    }

    /**
     * Returned as a raw string; the caller does the parsing and handles a malformed value.
     */
    public Optional<String> getPlanIdRequestParameter(HttpServletRequest request)
    {
        return parameterProvider.getPlanIdHttpParameter(request);
    }

    /**
     * Has three outcomes: empty when the parameter is absent or not made only of digits, the id
     * when it is all digits and the scenario exists, and an exception when it is all digits but
     * unknown. For example, "abc" and "-5" give empty because isDigits rejects letters and a sign,
     * while "7" with no scenario 7 throws.
     */
    public Optional<Long> getScenarioIdRequestParameter(HttpServletRequest request)
        throws Exception
    {
        Optional<String> optionalScenarioId = parameterProvider.getScenarioIdHttpParameter(request);

        if (optionalScenarioId.isPresent() && NumberUtils.isDigits(optionalScenarioId.get()))
        {
            // isDigits does not bound the length, so a digit string too large for a long makes
            // parseLong throw NumberFormatException here.
            long scenarioId = Long.parseLong(optionalScenarioId.get());

            // Existence is checked by scenario id alone; the plan id is not involved here.
            if (scenarioService.exists(scenarioId))
            {
                return Optional.of(scenarioId);
            }
            else
            {
                throw new ScenarioNotFoundException();
            }
        }
        else
        {
            return Optional.empty();
        }
    }

    public boolean doesPlanExist(long planId)
        throws Exception
    {
        return planService.exists(planId, true);
    }

    public CachedPlanInformation getPlanInformation(long planId, long scenarioId)
        throws Exception
    {
        // The returned object carries its own scenario id, which SimplePlansView uses for both the
        // recently viewed entry and the redirect.
        return cachedPlanInformationComponent.load(planId, scenarioId);
    }

    public Optional<Scenario> getDefaultScenario(long planId) throws Exception
    {
        // May be empty; the only caller shown asserts that it is present.
        return scenarioService.getDefaultScenario(planId);
    }

    public String getCachedPlanTitle()
    {
        // No plan id is passed; the title is produced by the static PlanTitleProvider from the
        // cached plan information component.
        return PlanTitleProvider.getPlanTitle(cachedPlanInformationComponent);
    }
}
