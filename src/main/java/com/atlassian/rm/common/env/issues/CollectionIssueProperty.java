/*
 * Names each collection property of an issue and pairs it with a description built from the shared
 * key, its own path, and how a stored text value turns into the element type.
 */
package com.atlassian.rm.common.env.issues;

import java.util.function.Function;

/**
 * Issue properties the plug-in keeps in the host that hold a set of ids. Several of them share one host property
 * key, each under its own path of the key's JSON object.
 */
public enum CollectionIssueProperty
{
    /**
     * The plans the issue is left out of.
     */
    EXCLUDE_FROM_PLAN("excludedFromPlans", Long::valueOf),
    /**
     * Values other than plan ids stay as the stored text.
     */
    RESOURCES("resources", Function.identity()),
    THEMES("themes", Function.identity()),
    DISTRIBUTION("distribution", Function.identity()),
    ORIGINAL_DISTRIBUTION("originalDistribution", Function.identity());

    /**
     * All constants share this key, so changing any of them rewrites the one JSON object that
     * holds them all.
     */
    static final String PROPERTY_KEY = "planning";

    private final IssuePropertyDescription<?> description;

    <T> CollectionIssueProperty(final String path, final Function<String, T> fromString)
    {
        this.description = new IssuePropertyDescription<>(PROPERTY_KEY, path, fromString);
    }

    public String getPropertyKey()
    {
        return description.getPropertyKey();
    }

    public String getPath()
    {
        return description.getPath();
    }

    /**
     * The description of each value of the collection.
     */
    public IssuePropertyDescription<?> getDescription()
    {
        return description;
    }
}
