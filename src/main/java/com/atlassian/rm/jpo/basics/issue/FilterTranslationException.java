package com.atlassian.rm.jpo.basics.issue;

/**
 * A filter of issues could not be turned into a query.
 */
public class FilterTranslationException extends Exception
{
    public FilterTranslationException(final Throwable cause)
    {
        super(cause);
    }
}
