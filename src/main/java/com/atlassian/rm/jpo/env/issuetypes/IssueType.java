package com.atlassian.rm.jpo.env.issuetypes;

/**
 * A type of the host's issues.
 */
public interface IssueType
{
    String getId();

    String getName();

    boolean isSubTask();
}
