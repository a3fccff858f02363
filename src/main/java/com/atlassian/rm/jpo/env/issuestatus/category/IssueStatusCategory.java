/*
 * Holds a status category's id and name. The package-private constructor leaves creation to code
 * in this package, such as the category service.
 */
package com.atlassian.rm.jpo.env.issuestatus.category;

public class IssueStatusCategory
{
    private final Long id;
    private final String name;

    /**
     * Stores the values as given, without the null checks IssueStatus applies.
     */
    IssueStatusCategory(final Long id, final String name)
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
