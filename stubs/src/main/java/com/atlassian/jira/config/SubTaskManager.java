// Stand-in of the host's sub-task manager: the link of a sub-task to its parent, kept in the issue's parent field, the
// issue links of the sub-task link type, the issue index and the host's tables.
package com.atlassian.jira.config;

import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.index.IssueIndexManager;
import com.atlassian.jira.standin.HostData;
import com.atlassian.jira.standin.HostTables;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.springframework.stereotype.Component;

@Component
public class SubTaskManager
{
    private final HostData hostData;
    private final IssueIndexManager issueIndexManager;
    private final HostTables hostTables;

    public SubTaskManager(final HostData hostData, final IssueIndexManager issueIndexManager, final HostTables hostTables)
    {
        this.hostData = hostData;
        this.issueIndexManager = issueIndexManager;
        this.hostTables = hostTables;
    }

    /**
     * Takes no acting user, unlike the host's method of this name, which takes one as its third
     * argument.
     */
    public void createSubTaskIssueLink(final Issue parentIssue, final Issue subTaskIssue) throws CreateException
    {
        if (!parentIssue.getProjectId().equals(subTaskIssue.getProjectId()) || !subTaskIssue.getIssueType().isSubTask())
        {
            throw new CreateException("Issue " + subTaskIssue.getKey() + " cannot be a sub-task of " + parentIssue.getKey() + ".");
        }
        link(parentIssue, subTaskIssue);
    }

    /**
     * Moves the sub-task to another parent of its project.
     */
    public void changeParent(final Issue subTask, final Issue parentIssue)
    {
        if (subTask.getParentId() == null || !parentIssue.getProjectId().equals(subTask.getProjectId()) || parentIssue.getParentId() != null)
        {
            throw new IllegalArgumentException("Issue " + subTask.getKey() + " cannot be moved to parent " + parentIssue.getKey() + ".");
        }
        link(parentIssue, subTask);
    }

    private synchronized void link(final Issue parentIssue, final Issue subTaskIssue)
    {
        final long linkType = hostData.seed().issueLinkTypes.stream().filter(type -> "jira_subtask".equals(type.style))
                .mapToLong(type -> type.id).findFirst().orElseThrow(() -> new IllegalStateException("The host has no sub-task link type."));
        hostData.seed().issueLinks.removeIf(link -> link.linkType == linkType && link.destination == subTaskIssue.getId());
        final HostData.IssueLink link = new HostData.IssueLink();
        link.id = hostData.seed().issueLinks.stream().mapToLong(other -> other.id).max().orElse(9999) + 1;
        link.linkType = linkType;
        link.source = parentIssue.getId();
        link.destination = subTaskIssue.getId();
        hostData.seed().issueLinks.add(link);
        final HostData.Issue subTask = hostData.issue(subTaskIssue.getId()).orElseThrow();
        subTask.fields.put("parent", String.valueOf(parentIssue.getId()));
        try
        {
            issueIndexManager.reIndex(subTask);
        }
        catch (final IOException e)
        {
            throw new UncheckedIOException(e);
        }
        hostTables.writeLinks();
    }
}
