/*
 * Handles a GET request for a plan and either redirects to the plan view page with a plan id and a
 * scenario id, or returns a named result for the first check that fails. execute runs its checks
 * in a fixed order: plugin readiness, Jira authorization, dependencies, the simple plans feature,
 * and then plan id presence, parsing, existence and view permission. The scenario id is checked
 * last. Without a usable scenario id it redirects to the plan's default scenario. With one, it
 * loads the plan information, records the visit and redirects using the scenario id that the load
 * returned. Exceptions from the plan id parse, the project limit, or a missing plan or scenario
 * map to result names, and every check goes through SimplePlansViewComponent.
 */
package com.atlassian.rm.jpo.plugin.views.simpleplans.view;

import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.rm.common.env.cache.EnvironmentCacheFactory;
import com.atlassian.rm.common.plugin.views.common.velocity.VelocityAccess;
import com.atlassian.rm.jpo.basics.issuesource.ProjectLimitExceededException;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.basics.scenario.ScenarioNotFoundException;
import com.atlassian.rm.jpo.env.features.EnvironmentFeatureService;
import com.atlassian.rm.jpo.plugin.views.common.data.PlanNotFoundException;
import com.atlassian.rm.jpo.plugin.views.common.recentlyviewed.RecentlyViewedComponent;
import com.atlassian.rm.jpo.plugin.views.plan.common.CachedPlanInformation;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimplePlansView extends JiraWebActionSupport
{
    private static final Logger LOGGER = LoggerFactory.getLogger(SimplePlansView.class);
    /**
     * Takes the plan id and then the scenario id; for example, plan 10 and scenario 3 give
     * "/secure/PortfolioPlanView.jspa?id=10&sid=3".
     */
    private static final String PLAN_VIEW_URL = "/secure/PortfolioPlanView.jspa?id=%s&sid=%s";

    private final EnvironmentCacheFactory environmentCacheFactory;

    private final EnvironmentFeatureService environmentFeatureService;

    private final SimplePlansViewComponent simplePlansViewComponent;

    private final RecentlyViewedComponent recentlyViewedComponent;

    public SimplePlansView(
            EnvironmentCacheFactory environmentCacheFactory,
            EnvironmentFeatureService environmentFeatureService,
            SimplePlansViewComponent simplePlansViewComponent,
            RecentlyViewedComponent recentlyViewedComponent)
    {
        this.environmentCacheFactory = environmentCacheFactory;
        this.environmentFeatureService = environmentFeatureService;
        this.simplePlansViewComponent = simplePlansViewComponent;
        this.recentlyViewedComponent = recentlyViewedComponent;
    }

    /**
     * Only delegates to the parent; the annotation limits the action to GET requests.
     */
    @Override
    @SupportedMethods(RequestMethod.GET)
    protected String doExecute()
            throws Exception
    {
        return super.doExecute();
    }

    public String execute()
            throws Exception
    {
        // Runs before every check, so the cache factory is signalled even when a check below
        // returns early.
        environmentCacheFactory.signalNewRequest();

        if (!simplePlansViewComponent.isReady())
        {
            LOGGER.info("plugin not ready");
            // An empty result is returned both here and when the feature is disabled, but only
            // this case is logged.
            return "";
        }

        if (!simplePlansViewComponent.isAuthorized())
        {
            return "permissionviolation";
        }

        if (!simplePlansViewComponent.areDependenciesSatisfied())
        {
            return "dependencymissing";
        }

        if (!environmentFeatureService.isSimplePlansEnabled())
        {
            return "";
        }

        // The plan id is kept as a string here and parsed inside the try, so a malformed value is
        // handled by the NumberFormatException catch.
        Optional<String> optionalPlanId = simplePlansViewComponent.getPlanIdRequestParameter(getHttpRequest());

        if (!optionalPlanId.isPresent())
        {
            return "plan-not-found";
        }

        try
        {
            // For example, "abc" throws NumberFormatException and the request ends with
            // "plan-not-found".
            long planId = Long.parseLong(optionalPlanId.get());

            // Existence is checked before permissions, so a missing plan reports "plan-not-found"
            // rather than "no-plan-permission".
            if (!simplePlansViewComponent.doesPlanExist(planId))
            {
                return "plan-not-found";
            }

            if (!simplePlansViewComponent.hasViewPermissions(planId))
            {
                return "no-plan-permission";
            }

            // An id that is absent or not made only of digits comes back empty. An all-digit id
            // for an unknown scenario throws ScenarioNotFoundException, which maps to
            // "scenario-not-found" below.
            Optional<Long> optionalScenarioId = simplePlansViewComponent.getScenarioIdRequestParameter(getHttpRequest());

            if (!optionalScenarioId.isPresent())
            {
                // This path neither loads the plan information nor records a recently viewed
                // entry.
                return redirectWithDefaultScenarioId(planId);
            }

            // Loading the plan information with the requested scenario records the visit under the
            // scenario id it returns; the redirect uses that same scenario id.
            CachedPlanInformation planInformation = simplePlansViewComponent.getPlanInformation(planId, optionalScenarioId.get());
            recentlyViewedComponent.addRecentlyVisited(planId, planInformation.getScenarioId());

            return super.getRedirect(String.format(PLAN_VIEW_URL,
                    planId, planInformation.getScenarioId()));
        }
        catch (NumberFormatException e)
        {
            LOGGER.warn("Unexpected plan ID '{}'.", optionalPlanId);
            return "plan-not-found";
        }
        catch (ProjectLimitExceededException e)
        {
            // May come from any component call inside the try block; it maps to its own result
            // name.
            return "projectlimitexceeded";
        }
        catch (PlanNotFoundException e)
        {
            return "plan-not-found";
        }
        catch (ScenarioNotFoundException e)
        {
            return "scenario-not-found";
        }
    }

    private String redirectWithDefaultScenarioId(long planId) throws Exception {
        // The assert runs only when the JVM has assertions enabled. Without them, an empty
        // Optional makes get() throw NoSuchElementException, which none of execute's catch blocks
        // handle.
        Optional<Scenario> optionalScenario = simplePlansViewComponent.getDefaultScenario(planId);
        assert optionalScenario.isPresent();

        String redirect = String.format(PLAN_VIEW_URL,
                planId, optionalScenario.get().getScenarioId());
        return super.getRedirect(redirect);
    }

    /**
     * Exposed to Velocity templates; the title comes from the cached plan information, not from
     * the request.
     */
    @VelocityAccess
    public String getPageTitle()
    {
        return simplePlansViewComponent.getCachedPlanTitle();
    }
}
