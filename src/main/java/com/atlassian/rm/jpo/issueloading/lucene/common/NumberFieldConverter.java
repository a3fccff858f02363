/*
 * Converts between longs and the index's number terms by delegating to Lucene's NumberTools, whose
 * deprecation warnings are suppressed.
 */
package com.atlassian.rm.jpo.issueloading.lucene.common;

import org.apache.lucene.document.NumberTools;

/**
 * Times as the host's index writes them: base-36 terms whose text order is the numeric order.
 */
@SuppressWarnings("deprecation")
public final class NumberFieldConverter
{
    private NumberFieldConverter()
    {
    }

    /**
     * Round-trips with base36ToLong, so base36ToLong(longToBase36(x)) gives x back.
     */
    public static String longToBase36(final long value)
    {
        return NumberTools.longToString(value);
    }

    public static long base36ToLong(final String value)
    {
        return NumberTools.stringToLong(value);
    }
}
