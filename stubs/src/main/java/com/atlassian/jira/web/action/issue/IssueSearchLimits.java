// Stand-in of the host's limits of issue searches.
package com.atlassian.jira.web.action.issue;

import org.springframework.stereotype.Component;

@Component
public class IssueSearchLimits
{
    private static final int MAX_RESULT_WINDOW = 10000;

    /**
     * The most results one search returns.
     */
    public Integer getSearchPlatformMaxResultWindow()
    {
        return MAX_RESULT_WINDOW;
    }
}
