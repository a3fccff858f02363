package com.atlassian.rm.jpo.plugin.views.common.recentlyviewed;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserHistoryManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Records the plans the current user visits, with the scenario visited, in the user's history in the host.
 */
@Component("com.atlassian.rm.jpo.plugin.views.common.recentlyviewed.RecentlyViewedComponent")
public class RecentlyViewedComponent
{
    private static final String HISTORY_TYPE = "jpo-plan";

    private final JiraAuthenticationContext authenticationContext;
    private final UserHistoryManager userHistoryManager;

    @Autowired
    public RecentlyViewedComponent(final JiraAuthenticationContext authenticationContext, final UserHistoryManager userHistoryManager)
    {
        this.authenticationContext = authenticationContext;
        this.userHistoryManager = userHistoryManager;
    }

    /**
     * Nothing is recorded for an anonymous visit.
     */
    public void addRecentlyVisited(final long planId, final long scenarioId)
    {
        final ApplicationUser user = authenticationContext.getLoggedInUser();
        if (user != null)
        {
            userHistoryManager.addItemToHistory(HISTORY_TYPE, user, String.valueOf(planId), String.valueOf(scenarioId));
        }
    }
}
