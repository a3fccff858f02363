/*
 * Static helper that turns a duration in milliseconds into the host's minute estimate text.
 */
package com.atlassian.rm.jpo.env.conversion;

public final class JiraTimeEstimateConverter
{
    private static final long MILLIS_PER_MINUTE = 60_000;

    private JiraTimeEstimateConverter()
    {
    }

    /**
     * Milliseconds as whole minutes, e.g. 7200000 as "120m".
     */
    public static String convertToJiraFormat(final Long millis)
    {
        // Integer division drops partial minutes, so 90000 gives "1m". A null value fails on
        // unboxing.
        return millis / MILLIS_PER_MINUTE + "m";
    }
}
