/*
 * Filled by Gson without setters; a missing key reads null and a missing later flag reads false.
 */
package com.atlassian.rm.jpo.core.scheduling.retrafo;

/**
 * A version of a schedule; a later version holds the work scheduled after the plan's versions.
 */
public class ScheduleVersion
{
    private String key;
    private boolean later;

    public String getKey()
    {
        return key;
    }

    public boolean isLater()
    {
        return later;
    }
}
