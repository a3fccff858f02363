package com.atlassian.rm.jpo.env.issues;

import java.util.Collection;
import java.util.Map;

/**
 * The host refused to update the issue, with its messages and its errors by field id.
 */
public class EnvironmentIssueUpdateException extends EnvironmentIssueServiceException
{
    private final Map<String, String> errors;

    public EnvironmentIssueUpdateException(final Collection<String> errorMessages, final Map<String, String> errors)
    {
        super(String.format("could not update issue: %s %s", errorMessages, errors));
        this.errors = errors;
    }

    public Map<String, String> getErrors()
    {
        return errors;
    }
}
