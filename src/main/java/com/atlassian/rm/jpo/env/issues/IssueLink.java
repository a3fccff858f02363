/*
 * A read-only view of an issue link, as IssueLinkEntryTranslator builds and reads it.
 */
package com.atlassian.rm.jpo.env.issues;

/**
 * A host issue link between two issues, by their ids.
 */
public interface IssueLink
{
    String getItemKey();

    String getSourceItemKey();

    String getTargetItemKey();

    long getType();
}
