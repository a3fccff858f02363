/*
 * Rewraps Lucene's query-syntax error, keeping its message and cause.
 */
package com.atlassian.rm.common.bridges.lucene;

public class ParseException extends Exception
{
    ParseException(final Throwable cause)
    {
        super(cause.getMessage(), cause);
    }
}
