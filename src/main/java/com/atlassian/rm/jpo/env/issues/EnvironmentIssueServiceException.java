/*
 * The base exception for issue service failures. The one-argument constructor passes a null cause,
 * so only the message is carried.
 */
package com.atlassian.rm.jpo.env.issues;

import com.atlassian.rm.common.env.EnvironmentServiceException;

public class EnvironmentIssueServiceException extends EnvironmentServiceException
{
    public EnvironmentIssueServiceException(final String message)
    {
        super(message, null);
    }

    public EnvironmentIssueServiceException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
