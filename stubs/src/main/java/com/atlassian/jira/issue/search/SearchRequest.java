// Stand-in of the host's saved filter.
package com.atlassian.jira.issue.search;

import com.atlassian.query.Query;

public class SearchRequest
{
    private final Query query;
    private final String name;

    public SearchRequest(final Query query, final String name)
    {
        this.query = query;
        this.name = name;
    }

    public Query getQuery()
    {
        return query;
    }

    public String getName()
    {
        return name;
    }
}
