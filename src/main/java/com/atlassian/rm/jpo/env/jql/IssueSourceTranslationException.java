/*
 * A checked exception for an issue-source translation that failed, optionally wrapping the
 * underlying cause.
 */
package com.atlassian.rm.jpo.env.jql;

public class IssueSourceTranslationException extends Exception
{
    public IssueSourceTranslationException(final String message)
    {
        super(message);
    }

    public IssueSourceTranslationException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
