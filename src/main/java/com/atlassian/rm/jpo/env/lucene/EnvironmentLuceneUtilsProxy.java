/*
 * Wraps the host's static Lucene date helpers in an injectable component, converting between epoch
 * milliseconds and the index's date term strings.
 */
package com.atlassian.rm.jpo.env.lucene;

import com.atlassian.jira.util.LuceneUtils;

import java.util.Date;

import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.env.lucene.EnvironmentLuceneUtilsProxy")
public class EnvironmentLuceneUtilsProxy
{
    /**
     * Null for a term that is no date.
     */
    public Long getMillisFromLuceneDateTime(final String term)
    {
        final Date date = LuceneUtils.stringToDate(term);
        return date == null ? null : date.getTime();
    }

    public String getLuceneDateFromMillis(final long millis)
    {
        // The millis are wrapped in a Date so that the host helper can encode them as an index
        // term.
        return LuceneUtils.dateToString(new Date(millis));
    }
}
