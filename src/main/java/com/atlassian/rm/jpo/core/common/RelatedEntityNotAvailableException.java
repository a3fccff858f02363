/*
 * Checked exception that carries only a message, with no constructor for a cause.
 */
package com.atlassian.rm.jpo.core.common;

public class RelatedEntityNotAvailableException extends Exception
{
    public RelatedEntityNotAvailableException(final String message)
    {
        super(message);
    }
}
