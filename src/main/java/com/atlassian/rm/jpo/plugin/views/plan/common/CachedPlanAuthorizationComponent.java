/*
 * Answers two authorization questions for the current request: whether anyone is signed in, and
 * the plan permission result for a given plan. The plan result comes from the permission service,
 * asked with VIEW and EDIT. It is memoized per plan id in a request-scoped cache named after this
 * class, so repeated checks of one plan within a request call the service once.
 */
package com.atlassian.rm.jpo.plugin.views.plan.common;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.rm.common.env.cache.EnvironmentCacheFactory;
import com.atlassian.rm.jpo.api.permissions.data.Permission;
import com.atlassian.rm.jpo.core.permissions.PlanPermissionService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * What the current user may do on a page: use the host at all, and view a plan. A plan's answer is kept for the
 * rest of the request.
 */
@Component("com.atlassian.rm.jpo.plugin.views.plan.common.CachedPlanAuthorizationComponent")
public class CachedPlanAuthorizationComponent
{
    private final EnvironmentCacheFactory environmentCacheFactory;
    private final JiraAuthenticationContext authenticationContext;
    private final PlanPermissionService planPermissionService;

    @Autowired
    public CachedPlanAuthorizationComponent(final EnvironmentCacheFactory environmentCacheFactory, final JiraAuthenticationContext authenticationContext,
                                            final PlanPermissionService planPermissionService)
    {
        this.environmentCacheFactory = environmentCacheFactory;
        this.authenticationContext = authenticationContext;
        this.planPermissionService = planPermissionService;
    }

    public boolean isAuthorizedInJira()
    {
        // Only the presence of a signed-in user counts here; no plan permission is consulted.
        return authenticationContext.getLoggedInUser() != null;
    }

    public PlanAuthorization getAuthorization(final long planId)
    {
        // The key is the plan id, e.g. checking plan 5 twice in one request runs checkPermissions
        // once. A permission change shows up on the next request, which gets a fresh cache.
        return environmentCacheFactory.<Long, PlanAuthorization>getRequestCache(CachedPlanAuthorizationComponent.class.getName())
                .computeIfAbsent(planId, id -> new PlanAuthorization(planPermissionService.checkPermissions(id, List.of(Permission.VIEW, Permission.EDIT))));
    }

    public static final class PlanAuthorization
    {
        private final boolean viewPermissions;

        /**
         * Private, so only the cache's factory lambda creates these.
         */
        private PlanAuthorization(final boolean viewPermissions)
        {
            this.viewPermissions = viewPermissions;
        }

        public boolean hasViewPermissions()
        {
            return viewPermissions;
        }
    }
}
