/*
 * A checked exception that wraps a cause with a message, for failures while building an index.
 */
package com.atlassian.rm.jpo.issueloading.lucene.common;

public class LuceneIndexBuilderException extends Exception
{
    public LuceneIndexBuilderException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
