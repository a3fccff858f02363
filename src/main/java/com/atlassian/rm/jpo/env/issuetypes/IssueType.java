/*
 * Describes an issue type by its id, its name and whether it is a sub-task type.
 */
package com.atlassian.rm.jpo.env.issuetypes;

public interface IssueType
{
    String getId();

    String getName();

    boolean isSubTask();
}
