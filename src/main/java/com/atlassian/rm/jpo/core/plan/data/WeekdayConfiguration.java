/*
 * A single question, asked once per day, which DefaultWeekdayConfiguration answers with bits.
 */
package com.atlassian.rm.jpo.core.plan.data;

import java.time.DayOfWeek;

/**
 * The days of the week a plan schedules work on.
 */
public interface WeekdayConfiguration
{
    boolean isWorkingDay(DayOfWeek day);
}
