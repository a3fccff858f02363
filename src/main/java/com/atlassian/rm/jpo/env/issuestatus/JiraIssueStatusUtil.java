/*
 * Converts a single host Status into an IssueStatus, using the same mapping
 * EnvironmentIssueStatusService applies to each status it returns.
 */
package com.atlassian.rm.jpo.env.issuestatus;

import com.atlassian.jira.issue.status.Status;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.basics.validation.Validation;

public final class JiraIssueStatusUtil
{
    private JiraIssueStatusUtil()
    {
    }

    public static IssueStatus toEnvironmentIssueStatus(final Status status) throws DataValidationException
    {
        // The status itself is validated before any of its getters are called.
        Validation.notNull(status);
        return new IssueStatus(status.getId(), status.getName(), status.getStatusCategory().getId());
    }
}
