// Stand-in of the host's issue factory: the issue of a search document.
package com.atlassian.jira.issue;

import com.atlassian.jira.search.Document;
import com.atlassian.jira.standin.HostData;

import org.springframework.stereotype.Component;

@Component
public class IssueFactory
{
    private final HostData hostData;

    public IssueFactory(final HostData hostData)
    {
        this.hostData = hostData;
    }

    /**
     * The issue of the document's issue_id; fails when there is none.
     */
    public Issue getIssue(final Document document)
    {
        final long id = Long.parseLong(document.getString("issue_id").orElseThrow());
        return new Issue(hostData, hostData.issue(id).orElseThrow(() -> new IllegalArgumentException("No issue " + id)));
    }
}
