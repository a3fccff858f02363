package com.atlassian.rm.jpo.core.issuelink.data;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.basics.validation.Validation;
import com.atlassian.rm.jpo.basics.issuelink.SimpleIssueLink;

public class DefaultSimpleIssueLink implements SimpleIssueLink
{
    private final String itemKey;
    private final String sourceItemKey;
    private final String targetItemKey;
    private final long type;

    public DefaultSimpleIssueLink(final String itemKey, final String sourceItemKey, final String targetItemKey, final long type)
            throws DataValidationException
    {
        this.itemKey = Validation.notNull(itemKey);
        this.sourceItemKey = Validation.notNull(sourceItemKey);
        this.targetItemKey = Validation.notNull(targetItemKey);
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
