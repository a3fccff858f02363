// Stand-in of the host's issue type, one of the issue types of the host's data.
package com.atlassian.jira.issue.issuetype;

import com.atlassian.jira.standin.HostData;

public class IssueType
{
    private final HostData.IssueType issueType;

    public IssueType(final HostData.IssueType issueType)
    {
        this.issueType = issueType;
    }

    public String getId()
    {
        return issueType.id;
    }

    public String getName()
    {
        return issueType.name;
    }

    public boolean isSubTask()
    {
        return issueType.subtask;
    }
}
