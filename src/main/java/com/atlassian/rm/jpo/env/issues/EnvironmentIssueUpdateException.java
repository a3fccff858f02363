package com.atlassian.rm.jpo.env.issues;

import java.util.Collection;
import java.util.Map;

/**
 * The host refused to update the issue, with its messages and its errors by field id.
 */
public class EnvironmentIssueUpdateException extends EnvironmentIssueServiceException
{
    public EnvironmentIssueUpdateException(final Collection<String> errorMessages, final Map<String, String> errors)
    {
        super(String.format("could not update issue: %s %s", errorMessages, errors));
    }
}
