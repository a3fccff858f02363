// Stand-in of the host's saved filter.
package com.atlassian.jira.issue.search;

import com.atlassian.query.Query;

public class SearchRequest
{
    private final Long id;
    private final Query query;
    private final String name;

    public SearchRequest(final Long id, final Query query, final String name)
    {
        this.id = id;
        this.query = query;
        this.name = name;
    }

    public Long getId()
    {
        return id;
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
