package com.atlassian.rm.jpo.env.filters;

/**
 * The id and name of a saved filter. The constructor is package-private, so instances come from
 * this package.
 */
public class JiraFilter
{
    private final Long id;
    private final String name;

    JiraFilter(final Long id, final String name)
    {
        this.id = id;
        this.name = name;
    }

    public Long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
}
