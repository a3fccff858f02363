package com.atlassian.rm.jpo.core.common;

/**
 * A request names an entity, such as a program, that does not exist.
 */
public class RelatedEntityNotAvailableException extends Exception
{
    public RelatedEntityNotAvailableException(final String message)
    {
        super(message);
    }
}
