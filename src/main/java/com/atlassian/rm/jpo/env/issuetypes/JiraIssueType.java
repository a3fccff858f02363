package com.atlassian.rm.jpo.env.issuetypes;

public final class JiraIssueType implements IssueType
{
    private final long id;
    private final String name;
    private final boolean subTask;

    private JiraIssueType(final long id, final String name, final boolean subTask)
    {
        this.id = id;
        this.name = name;
        this.subTask = subTask;
    }

    public static JiraIssueType from(final com.atlassian.jira.issue.issuetype.IssueType issueType)
    {
        return new JiraIssueType(Long.parseLong(issueType.getId()), issueType.getName(), issueType.isSubTask());
    }

    @Override
    public long getId()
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
