// Stand-in of the host's saved filter.
package com.atlassian.jira.issue.search;

import com.atlassian.query.Query;

public class SearchRequest
{
    private final Query query;

    public SearchRequest(final Query query)
    {
        this.query = query;
    }

    public Query getQuery()
    {
        return query;
    }
}
