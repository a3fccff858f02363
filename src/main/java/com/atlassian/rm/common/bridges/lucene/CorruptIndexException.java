/*
 * Wraps Lucene's corrupt-index error as an IOException of this package, keeping the cause and its
 * message.
 */
package com.atlassian.rm.common.bridges.lucene;

import java.io.IOException;

public class CorruptIndexException extends IOException
{
    CorruptIndexException(final Throwable cause)
    {
        super(cause.getMessage(), cause);
    }
}
