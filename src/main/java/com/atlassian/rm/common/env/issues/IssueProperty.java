/*
 * Names each single-value issue property the plug-in stores and pairs its JSON path with a parser
 * from text. The constructor builds one IssuePropertyDescription per constant, and callers reach
 * it through getDescription.
 */
package com.atlassian.rm.common.env.issues;

import java.util.function.Function;

/**
 * Issue properties the plug-in keeps in the host that hold one value, each under its path of the "planning"
 * property's JSON object.
 */
public enum IssueProperty
{
    PARENT_ID("parentId", Long::valueOf),
    TEAM_ID("teamId", Long::valueOf),
    BASELINE_START("baselineStart", Long::valueOf),
    BASELINE_END("baselineEnd", Long::valueOf),
    LATER_RELEASE("laterRelease", Boolean::valueOf),
    EARLIEST_START("earliestStart", Long::valueOf),
    ORIGINAL_STORYPOINTS("originalStoryPoints", Double::valueOf);

    private final IssuePropertyDescription<?> description;

    <T> IssueProperty(final String path, final Function<String, T> fromString)
    {
        // Every constant gets the same property key, CollectionIssueProperty.PROPERTY_KEY, so only
        // the path tells them apart. The parser's type is lost behind the wildcard.
        this.description = new IssuePropertyDescription<>(CollectionIssueProperty.PROPERTY_KEY, path, fromString);
    }

    public IssuePropertyDescription<?> getDescription()
    {
        return description;
    }
}
