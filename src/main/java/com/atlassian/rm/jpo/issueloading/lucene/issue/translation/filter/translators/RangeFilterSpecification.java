/*
 * Holds a from/to bound pair for date filtering, built only through a factory method. The factory
 * rejects a pair with no bounds or with inverted bounds, so any instance that exists has at least
 * one bound, and from ≤ to whenever both are set.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.translation.filter.translators;

import java.util.Optional;

class RangeFilterSpecification
{

    private final Optional<Long> from;
    private final Optional<Long> to;

    private RangeFilterSpecification(Optional<Long> from, Optional<Long> to)
    {
        this.from = from;
        this.to = to;
    }

    static Optional<RangeFilterSpecification> createFromDate(Optional<Long> fromDate, Optional<Long> toDate)
    {
        // Examples: (5, 5) is kept because equal bounds are allowed. (10, 5) gives empty. (absent,
        // 7) is kept as an open-start range.
        if(allEmpty(fromDate, toDate) || emptyInterval(fromDate, toDate))
        {
            return Optional.empty();
        }

        return Optional.of(new RangeFilterSpecification(fromDate, toDate));
    }

    private static boolean emptyInterval(Optional<Long> fromDate, Optional<Long> toDate)
    {
        return fromDate.isPresent() && toDate.isPresent() && fromDate.get() > toDate.get();
    }

    /**
     * This is a varargs check. It returns true as soon as no argument is present, which includes
     * being called with no arguments at all.
     */
    private static boolean allEmpty(Optional<Long>... optionals)
    {
        for (Optional<Long> optional : optionals)
        {
            if(optional.isPresent())
            {
                return false;
            }
        }
        return true;
    }

    Optional<Long> getFrom()
    {
        return from;
    }

    Optional<Long> getTo()
    {
        return to;
    }
}
