// Stand-in of the host's issue as the issue service hands it out.
package com.atlassian.jira.issue;

import com.atlassian.jira.standin.HostData;

/**
 * Has no setters, unlike Jira's mutable issue.
 */
public class MutableIssue extends Issue
{
    public MutableIssue(final HostData hostData, final HostData.Issue issue)
    {
        super(hostData, issue);
    }
}
