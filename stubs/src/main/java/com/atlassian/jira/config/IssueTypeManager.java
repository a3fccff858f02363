// Stand-in of the host's issue type manager over the issue types of the host's data.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.standin.HostData;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IssueTypeManager
{
    private final HostData hostData;

    @Autowired
    public IssueTypeManager(final HostData hostData)
    {
        this.hostData = hostData;
    }

    public Collection<IssueType> getIssueTypes()
    {
        return hostData.seed().issueTypes.stream().map(IssueType::new).toList();
    }
}
