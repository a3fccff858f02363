package com.atlassian.rm.jpo.basics.issuelink;

/**
 * A link from one plan item to another, of a host link type.
 */
public interface SimpleIssueLink
{
    String getItemKey();

    String getSourceItemKey();

    String getTargetItemKey();

    long getType();
}
