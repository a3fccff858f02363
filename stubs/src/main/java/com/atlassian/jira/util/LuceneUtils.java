// Stand-in of the host's conversion of dates to and from the terms of its issue index, to the second.
package com.atlassian.jira.util;

import java.text.ParseException;
import java.util.Date;

import org.apache.lucene.document.DateTools;

public final class LuceneUtils
{
    private LuceneUtils()
    {
    }

    public static String dateToString(final Date date)
    {
        return DateTools.dateToString(date, DateTools.Resolution.SECOND);
    }

    /**
     * Null for a term that is no date.
     */
    public static Date stringToDate(final String term)
    {
        try
        {
            return DateTools.stringToDate(term);
        }
        catch (final ParseException e)
        {
            return null;
        }
    }
}
