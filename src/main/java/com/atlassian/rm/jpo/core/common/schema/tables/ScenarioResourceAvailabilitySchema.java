/*
 * Rows carry no scenario or item key of their own; they reach both through the master row, with
 * dates held as longs.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * One availability of a scenario member; the master is the member's scenario row.
 */
public interface ScenarioResourceAvailabilitySchema
{
    long getMaster();

    String getTitle();

    double getWeeklyHours();

    long getStartDate();

    long getEndDate();
}
