/*
 * A checked exception for persistence failures, built from a message, a cause, or both; callers
 * must catch or declare it.
 */
package com.atlassian.rm.common.basics.persistence;

public class PersistenceException extends Exception
{
    public PersistenceException(final String message)
    {
        super(message);
    }

    public PersistenceException(final Throwable cause)
    {
        super(cause);
    }

    public PersistenceException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
