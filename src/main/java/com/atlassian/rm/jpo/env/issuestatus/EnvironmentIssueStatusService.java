/*
 * Reads the host's issue statuses from the status manager and turns them into plain values. It
 * gives either the ids of statuses whose category key is the complete one, or IssueStatus objects
 * for a chosen set of ids or for all of them. Every call fetches the status list again, so nothing
 * is kept between calls. getAllIssueStatuses reuses the id filter by passing it every id the
 * manager knows.
 */
package com.atlassian.rm.jpo.env.issuestatus;

import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.status.category.StatusCategory;
import com.atlassian.rm.common.basics.validation.DataValidationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.env.issuestatus.EnvironmentIssueStatusService")
public class EnvironmentIssueStatusService
{
    private final StatusManager statusManager;

    @Autowired
    public EnvironmentIssueStatusService(final StatusManager statusManager)
    {
        this.statusManager = statusManager;
    }

    /**
     * The ids of the statuses in the done category.
     */
    public Collection<Long> getCompletedStatuses()
    {
        // Host status ids are strings, and each is parsed to a Long, so a non-numeric id throws
        // NumberFormatException.
        return statusManager.getStatuses().stream().filter(status -> StatusCategory.COMPLETE.equals(status.getStatusCategory().getKey()))
                .map(status -> Long.valueOf(status.getId())).toList();
    }

    public List<IssueStatus> getIssueStatuses(final Set<String> ids) throws DataValidationException
    {
        final List<IssueStatus> statuses = new ArrayList<>();
        // Results follow the status manager's order, not the order of the given ids. Ids with no
        // matching status are skipped, and an empty set yields an empty list.
        for (final Status status : statusManager.getStatuses())
        {
            if (ids.contains(status.getId()))
            {
                // A status with a null name or category id makes the IssueStatus constructor throw
                // DataValidationException, which ends the whole call.
                statuses.add(new IssueStatus(status.getId(), status.getName(), status.getStatusCategory().getId()));
            }
        }
        return statuses;
    }

    public List<IssueStatus> getAllIssueStatuses() throws DataValidationException
    {
        return getIssueStatuses(statusManager.getStatuses().stream().map(Status::getId).collect(Collectors.toSet()));
    }
}
