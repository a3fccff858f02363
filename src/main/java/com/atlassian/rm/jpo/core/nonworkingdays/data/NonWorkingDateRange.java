/*
 * Value object for a plan's non-working range. The constructor requires plan, start and end, and
 * rejects a range that ends before it starts.
 */
package com.atlassian.rm.jpo.core.nonworkingdays.data;

import com.atlassian.rm.common.basics.validation.DataValidationException;

import java.util.Optional;

import static com.atlassian.rm.common.basics.validation.Validation.notNull;

/**
 * Days a plan schedules no work on, from start to end (epoch milliseconds).
 */
public final class NonWorkingDateRange
{
    private final Optional<Long> id;
    private final long planId;
    private final Optional<String> title;
    private final long start;
    private final long end;

    public NonWorkingDateRange(final Optional<Long> id, final Long planId, final Optional<String> title, final Long start,
                               final Long end) throws DataValidationException
    {
        this.id = id;
        this.planId = notNull(planId);
        this.title = title;
        this.start = notNull(start);
        this.end = notNull(end);
        // Equal bounds are allowed. With start 1000 and end 1000 the range passes, while end 999
        // throws.
        if (end < start)
        {
            throw new DataValidationException("A non-working range must not end before it starts");
        }
    }

    public long getPlanId()
    {
        return planId;
    }
}
