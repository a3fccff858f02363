// Stand-in of the host's page of found issues.
package com.atlassian.jira.issue.search;

import java.util.List;

public class SearchResults<T>
{
    /**
     * Only the results; Jira's also carry start, total and page size.
     */
    private final List<T> results;

    public SearchResults(final List<T> results)
    {
        this.results = results;
    }

    public List<T> getResults()
    {
        return results;
    }
}
