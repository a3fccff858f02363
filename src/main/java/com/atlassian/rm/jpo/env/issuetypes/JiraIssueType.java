/*
 * An immutable copy of a host issue type's id, name and sub-task flag. The private constructor
 * means instances come only from from, which reads the three values once at creation. Later
 * changes to the host object therefore do not show through.
 */
package com.atlassian.rm.jpo.env.issuetypes;

public final class JiraIssueType implements IssueType
{
    private final String id;
    private final String name;
    private final boolean subTask;

    private JiraIssueType(final String id, final String name, final boolean subTask)
    {
        this.id = id;
        this.name = name;
        this.subTask = subTask;
    }

    public static JiraIssueType from(final com.atlassian.jira.issue.issuetype.IssueType issueType)
    {
        return new JiraIssueType(issueType.getId(), issueType.getName(), issueType.isSubTask());
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public boolean isSubTask()
    {
        return subTask;
    }
}
