/*
 * Holds the three facts that locate and parse one stored value. getIssuePropertyIndexKey derives
 * the index field from the path alone, so two descriptions with the same path under different
 * property keys share one index field.
 */
package com.atlassian.rm.common.env.issues;

import java.util.function.Function;

/**
 * Where a property of the plug-in sits among a host issue's properties (property key and path in its JSON object),
 * the field of the issue index that holds it, and how its text reads.
 */
public class IssuePropertyDescription<T>
{
    private static final String INDEX_KEY_PREFIX = "jpo_";

    private final String propertyKey;
    private final String path;
    private final Function<String, T> fromString;

    IssuePropertyDescription(final String propertyKey, final String path, final Function<String, T> fromString)
    {
        this.propertyKey = propertyKey;
        this.path = path;
        this.fromString = fromString;
    }

    public String getPropertyKey()
    {
        return propertyKey;
    }

    public String getPath()
    {
        return path;
    }

    public String getIssuePropertyIndexKey()
    {
        // For the path "teamId" this gives "jpo_teamId".
        return INDEX_KEY_PREFIX + path;
    }

    public Function<String, T> getFromString()
    {
        return fromString;
    }
}
