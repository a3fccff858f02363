/*
 * Passes issue reads, creations and updates straight to the host's IssueService, adding no checks
 * of its own. Writes take two steps in order: a validate call builds a result for a given user,
 * then create or update receives that result. Unlike the epic link bridge, this class never checks
 * whether the result is valid.
 */
package com.atlassian.rm.common.bridges.jira.issue;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.common.bridges.jira.issue.IssueServiceBridge")
public class IssueServiceBridge
{
    private final IssueService issueService;

    @Autowired
    IssueServiceBridge(final IssueService issueService)
    {
        this.issueService = issueService;
    }

    public IssueService.IssueResult getIssue(final ApplicationUser user, final long issueId)
    {
        // Looks the issue up by numeric id; the overload below takes the issue key instead.
        return issueService.getIssue(user, issueId);
    }

    public IssueService.IssueResult getIssue(final ApplicationUser user, final String key)
    {
        return issueService.getIssue(user, key);
    }

    /**
     * Input parameters holding the given action parameters (by host field id), if any.
     */
    public IssueInputParameters newIssueInputParameters(final Map<String, String[]> actionParameters)
    {
        // Whatever map is given is handed to the host unchanged.
        return issueService.newIssueInputParameters(actionParameters);
    }

    public IssueService.CreateValidationResult validateCreate(final ApplicationUser user, final IssueInputParameters parameters)
    {
        return issueService.validateCreate(user, parameters);
    }

    public IssueService.CreateValidationResult validateSubTaskCreate(final ApplicationUser user, final long parentId,
                                                                     final IssueInputParameters parameters)
    {
        // The parent is given by id and is validated together with the parameters for the new
        // sub-task.
        return issueService.validateSubTaskCreate(user, parentId, parameters);
    }

    public IssueService.IssueResult create(final ApplicationUser user, final IssueService.CreateValidationResult result)
    {
        // Takes the result of validateCreate or validateSubTaskCreate, passed on as is.
        return issueService.create(user, result);
    }

    public IssueService.UpdateValidationResult validateUpdate(final ApplicationUser user, final long issueId, final IssueInputParameters parameters)
    {
        return issueService.validateUpdate(user, issueId, parameters);
    }

    public IssueService.IssueResult update(final ApplicationUser user, final IssueService.UpdateValidationResult result)
    {
        // Takes the result of validateUpdate for the same user, passed on as is.
        return issueService.update(user, result);
    }
}
