package com.atlassian.rm.common.env.issues;

/**
 * Issue properties the plug-in keeps in the host that hold a set of ids. Several of them share one host property
 * key, each under its own path of the key's JSON object.
 */
public enum CollectionIssueProperty
{
    /**
     * The plans the issue is left out of.
     */
    EXCLUDE_FROM_PLAN("planning", "excludedFromPlans");

    private final String propertyKey;
    private final String path;

    CollectionIssueProperty(final String propertyKey, final String path)
    {
        this.propertyKey = propertyKey;
        this.path = path;
    }

    public String getPropertyKey()
    {
        return propertyKey;
    }

    public String getPath()
    {
        return path;
    }
}
