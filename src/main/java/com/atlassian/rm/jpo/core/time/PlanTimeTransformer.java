/*
 * Time zone helpers for plans: reads a plan's zone with a fallback, and moves a timestamp between
 * zones while keeping its local clock time.
 */
package com.atlassian.rm.jpo.core.time;

import com.atlassian.rm.jpo.core.plan.PlanPersistence;
import com.atlassian.rm.jpo.core.plan.data.Plan;

import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.time.PlanTimeTransformer")
public class PlanTimeTransformer
{
    private final PlanPersistence planPersistence;

    @Autowired
    public PlanTimeTransformer(final PlanPersistence planPersistence)
    {
        this.planPersistence = planPersistence;
    }

    /**
     * The plan's time zone, or this machine's when the plan has none.
     */
    public TimeZone getPlanTimezoneOrDefault(final long planId)
    {
        try
        {
            // A missing plan and a plan without a zone both fall back to the JVM default zone.
            return planPersistence.get(planId).flatMap(Plan::getTimeZone).orElse(TimeZone.getDefault());
        }
        catch (final Exception e)
        {
            // A failed read becomes unchecked, with the plan id in the message and the failure as
            // cause.
            throw new IllegalStateException("Cannot read plan " + planId, e);
        }
    }

    /**
     * The instant that shows in the target zone the wall time the timestamp shows in the source zone.
     */
    public long shift(final long timestamp, final DateTimeZone from, final DateTimeZone to)
    {
        // Joda keeps the local time: 09:00 in UTC moved to UTC+2 gives the instant that reads
        // 09:00 there, which is 7,200,000 ms earlier.
        return from.getMillisKeepLocal(to, timestamp);
    }
}
