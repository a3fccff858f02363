/*
 * Copies any collection into a new GsonArrayList in the collection's iteration order; an empty
 * collection gives an empty list.
 */
package com.atlassian.rm.common.rest.entities;

import java.util.Collection;

public final class GsonLists
{
    private GsonLists()
    {
    }

    public static <T> GsonArrayList<T> newArrayList(final Collection<T> values)
    {
        final GsonArrayList<T> list = new GsonArrayList<>();
        list.addAll(values);
        return list;
    }
}
