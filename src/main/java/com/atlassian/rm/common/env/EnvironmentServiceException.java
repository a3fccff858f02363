/*
 * Checked exception that the environment services throw, carrying the underlying failure as its
 * cause.
 */
package com.atlassian.rm.common.env;

/**
 * A call to the host failed.
 */
public class EnvironmentServiceException extends Exception
{
    public EnvironmentServiceException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
