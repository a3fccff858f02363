/*
 * Cuts a list into fixed-size pages counted from one.
 */
package com.atlassian.rm.common.core.paginate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PaginateUtility
{
    private PaginateUtility()
    {
    }

    /**
     * Returns page number {@code page} (the first page is 1) of {@code size} items; a page past the end is empty.
     */
    public static <T> List<T> paginateStartCountAtOne(final List<T> items, final int page, final int size)
    {
        // Computed as a long so that large page numbers cannot overflow; for example, page 3 of
        // size 10 over 25 items starts at index 20 and returns items 20 to 24.
        final long from = (long) (page - 1) * size;
        if (page < 1 || size < 1 || from >= items.size())
        {
            return Collections.emptyList();
        }
        return new ArrayList<>(items.subList((int) from, (int) Math.min(from + size, items.size())));
    }
}
