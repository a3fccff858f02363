/*
 * Folds a failed update's general messages and per-field errors into one message. The collections
 * themselves are not kept.
 */
package com.atlassian.rm.jpo.env.issues;

import java.util.Collection;
import java.util.Map;

public class EnvironmentIssueUpdateException extends EnvironmentIssueServiceException
{
    public EnvironmentIssueUpdateException(final Collection<String> errorMessages, final Map<String, String> errors)
    {
        super(String.format("could not update issue: %s %s", errorMessages, errors));
    }
}
