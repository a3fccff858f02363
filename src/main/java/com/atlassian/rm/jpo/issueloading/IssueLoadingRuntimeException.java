/*
 * Unchecked exception for issue loading failures, built only from a message and a cause.
 */
package com.atlassian.rm.jpo.issueloading;

public class IssueLoadingRuntimeException extends RuntimeException
{
    public IssueLoadingRuntimeException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
