package com.atlassian.rm.jpo.env.filters;

/**
 * A saved filter of the host.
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
