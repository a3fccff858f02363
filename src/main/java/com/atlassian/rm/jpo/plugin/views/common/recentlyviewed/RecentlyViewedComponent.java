/*
 * Records a plan the signed-in user opened in the host's per-user history under a history type of
 * its own, with the plan and scenario ids passed as strings. Visits without a signed-in user are
 * not recorded.
 */
package com.atlassian.rm.jpo.plugin.views.common.recentlyviewed;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserHistoryManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.plugin.views.common.recentlyviewed.RecentlyViewedComponent")
public class RecentlyViewedComponent
{
    /**
     * A fixed type that keeps these entries apart from other kinds of history.
     */
    private static final String HISTORY_TYPE = "jpo-plan";

    private final JiraAuthenticationContext authenticationContext;
    private final UserHistoryManager userHistoryManager;

    @Autowired
    public RecentlyViewedComponent(final JiraAuthenticationContext authenticationContext, final UserHistoryManager userHistoryManager)
    {
        this.authenticationContext = authenticationContext;
        this.userHistoryManager = userHistoryManager;
    }

    public void addRecentlyVisited(final long planId, final long scenarioId)
    {
        final ApplicationUser user = authenticationContext.getLoggedInUser();
        // Anonymous requests have no user history to write to, so they are skipped without error.
        if (user != null)
        {
            // Ids go in as decimal strings, e.g. plan 42 and scenario 7 become "42" and "7".
            userHistoryManager.addItemToHistory(HISTORY_TYPE, user, String.valueOf(planId), String.valueOf(scenarioId));
        }
    }
}
