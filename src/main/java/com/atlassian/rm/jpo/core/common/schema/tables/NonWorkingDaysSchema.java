/*
 * Columns of one non-working-day range of a plan, with a title.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * Days a plan schedules no work on, from start to end (epoch milliseconds).
 */
public interface NonWorkingDaysSchema
{
    Long getPlanId();

    String getTitle();

    Long getStart();

    Long getEnd();
}
