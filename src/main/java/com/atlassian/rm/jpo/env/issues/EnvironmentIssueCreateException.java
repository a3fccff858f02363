/*
 * Folds a failed create's general messages and per-field errors into one exception message. Only
 * that text is kept, not the collections.
 */
package com.atlassian.rm.jpo.env.issues;

import java.util.Collection;
import java.util.Map;

public class EnvironmentIssueCreateException extends EnvironmentIssueServiceException
{
    public EnvironmentIssueCreateException(final Collection<String> errorMessages, final Map<String, String> errors)
    {
        super(String.format("could not create issue: %s %s", errorMessages, errors));
    }
}
