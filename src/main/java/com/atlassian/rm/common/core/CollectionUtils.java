/*
 * Small helpers over collections: gathering the ids of identifiable objects and keying values by a
 * function.
 */
package com.atlassian.rm.common.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class CollectionUtils
{
    private CollectionUtils()
    {
    }

    public static Collection<Long> getIdsOfCollection(final Collection<? extends IdentifiableObject> objects)
    {
        // The ids keep the objects' iteration order, and repeated ids stay.
        final List<Long> ids = new ArrayList<>(objects.size());
        for (final IdentifiableObject object : objects)
        {
            ids.add(object.getId());
        }
        return ids;
    }

    /**
     * Keys each value by the function, in iteration order; of values with the same key the last one stays.
     */
    public static <K, V> Map<K, V> transformGenericCollectionToMap(final Collection<? extends V> values,
                                                                   final Function<? super V, ? extends K> keyFunction)
    {
        final Map<K, V> map = new LinkedHashMap<>();
        for (final V value : values)
        {
            // For example, values "ab", "cd" and "ae" keyed by first letter give {a=ae, c=cd}, and
            // key a keeps its first position.
            map.put(keyFunction.apply(value), value);
        }
        return map;
    }
}
