/*
 * Sets or clears a story's epic link by writing the epic link custom field through the host's
 * issue service, as the logged-in user. Both public methods funnel into setEpicLink, which looks
 * the field up afresh on each call. It validates the update before applying it, so a missing field
 * or a rejected update surfaces as IllegalStateException and nothing is written.
 */
package com.atlassian.rm.common.bridges.agile.issuelink;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.rm.common.bridges.agile.customfields.AgileCustomFieldsServiceBridgeProxy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Links stories to their epics through the agile boards' epic link field, as the current user.
 */
@Component("com.atlassian.rm.common.bridges.agile.issuelink.AgileEpicLinkManagerServiceBridge")
public class AgileEpicLinkManagerServiceBridge
{
    private final IssueService issueService;
    private final AgileCustomFieldsServiceBridgeProxy customFieldsServiceBridgeProxy;
    private final JiraAuthenticationContext authenticationContext;

    @Autowired
    AgileEpicLinkManagerServiceBridge(final IssueService issueService, final AgileCustomFieldsServiceBridgeProxy customFieldsServiceBridgeProxy,
                                      final JiraAuthenticationContext authenticationContext)
    {
        this.issueService = issueService;
        this.customFieldsServiceBridgeProxy = customFieldsServiceBridgeProxy;
        this.authenticationContext = authenticationContext;
    }

    public void associateIssueWithEpic(final Issue epic, final Issue story)
    {
        // The epic's key, not its numeric id, is stored as the field value.
        setEpicLink(story, epic.getKey());
    }

    public void removeIssueFromEpic(final Issue story)
    {
        // With no varargs, an empty value array is sent for the field, whereas
        // associateIssueWithEpic sends a one-element array holding the epic key.
        setEpicLink(story);
    }

    private void setEpicLink(final Issue story, final String... epicId)
    {
        final CustomField epicLinkField = customFieldsServiceBridgeProxy.get().getCustomFields().getEpicLinkField();
        // Checked before any parameters are built, so a host without the field fails fast with no
        // update attempted.
        if (epicLinkField == null)
        {
            throw new IllegalStateException("The host has no epic link field.");
        }
        final IssueInputParameters parameters = issueService.newIssueInputParameters(null);
        // Keeps every other field of the story as it is, so the update changes only the epic link.
        parameters.setRetainExistingValuesWhenParameterNotProvided(true, true);
        parameters.addCustomFieldValue(epicLinkField.getIdAsLong(), epicId);
        // Validation and update run as the same logged-in user, and the update is applied only
        // through the validated result.
        final IssueService.UpdateValidationResult result = issueService.validateUpdate(authenticationContext.getLoggedInUser(), story.getId(), parameters);
        if (!result.isValid())
        {
            // Includes both the field-specific errors and the general messages, so either kind of
            // rejection shows in the exception text.
            throw new IllegalStateException("The epic link of " + story.getKey() + " cannot be changed: " + result.getErrorCollection().getErrors()
                    + result.getErrorCollection().getErrorMessages());
        }
        issueService.update(authenticationContext.getLoggedInUser(), result);
    }
}
