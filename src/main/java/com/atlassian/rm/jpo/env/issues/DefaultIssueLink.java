/*
 * An immutable IssueLink that holds the four parts of a link exactly as given.
 * IssueLinkEntryTranslator builds it from an entry it has already checked.
 */
package com.atlassian.rm.jpo.env.issues;

public class DefaultIssueLink implements IssueLink
{
    private final String itemKey;
    private final String sourceItemKey;
    private final String targetItemKey;
    /**
     * The link type id is a primitive, so unlike the three string keys it can never be null.
     */
    private final long type;

    public DefaultIssueLink(final String itemKey, final String sourceItemKey, final String targetItemKey, final long type)
    {
        this.itemKey = itemKey;
        this.sourceItemKey = sourceItemKey;
        this.targetItemKey = targetItemKey;
        this.type = type;
    }

    @Override
    public String getItemKey()
    {
        return itemKey;
    }

    @Override
    public String getSourceItemKey()
    {
        return sourceItemKey;
    }

    @Override
    public String getTargetItemKey()
    {
        return targetItemKey;
    }

    @Override
    public long getType()
    {
        return type;
    }
}
