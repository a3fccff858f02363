/*
 * Helps read several joined tables in one select. getAllColumns builds the combined column list,
 * and groupBy splits the returned rows by one table's id, for example a parent row with its child
 * rows.
 */
package com.atlassian.rm.common.persistence;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public final class ExtractorUtils
{
    private ExtractorUtils()
    {
    }

    /**
     * The columns of all tables in one select list, each table's columns in one block, in argument order.
     */
    public static Expression<?>[] getAllColumns(final QSelectable... tables)
    {
        final List<Expression<?>> columns = new ArrayList<>();
        for (final QSelectable table : tables)
        {
            columns.addAll(Arrays.asList(table.getAllColumns()));
        }
        // For the tables A and B, all of A's columns come before all of B's columns.
        return columns.toArray(new Expression<?>[0]);
    }

    /**
     * Groups the rows by the table's id, in the order the ids first appear; rows with no id group under null.
     */
    public static LinkedHashMap<Long, List<Tuple>> groupBy(final List<Tuple> tuples, final QSelectable table)
    {
        final LinkedHashMap<Long, List<Tuple>> groups = new LinkedHashMap<>();
        for (final Tuple tuple : tuples)
        {
            // For rows whose ids are 7, 3 and 7, the result is {7: [row1, row3], 3: [row2]}. A
            // null id, as from an outer join with no match, works as a LinkedHashMap key.
            groups.computeIfAbsent(tuple.get(table.id()), id -> new ArrayList<>()).add(tuple);
        }
        return groups;
    }
}
