/*
 * Built from either a message or a wrapped cause; when built from a cause, the message is taken
 * from the cause's toString.
 */
package com.atlassian.rm.common.basics.validation;

/**
 * Unchecked, so it can leave stream lambdas.
 */
public class RequestValidationException extends RuntimeException
{
    public RequestValidationException(final String message)
    {
        super(message);
    }

    public RequestValidationException(final Throwable cause)
    {
        super(cause);
    }
}
