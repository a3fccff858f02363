/*
 * A checked exception that only wraps a cause and has no message of its own.
 */
package com.atlassian.rm.jpo.basics.issue;

public class FilterTranslationException extends Exception
{
    public FilterTranslationException(final Throwable cause)
    {
        super(cause);
    }
}
