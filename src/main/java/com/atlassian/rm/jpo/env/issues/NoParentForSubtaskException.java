/*
 * Signals a sub-task that has no parent, with a caller-supplied message.
 */
package com.atlassian.rm.jpo.env.issues;

public class NoParentForSubtaskException extends EnvironmentIssueServiceException
{
    public NoParentForSubtaskException(final String message)
    {
        super(message);
    }
}
