/*
 * Static helper for maps of sets. addToKeyedSets creates a HashSet the first time a key is used
 * and then adds the value, so the same value under one key is stored only once.
 */
package com.atlassian.rm.jpo.scheduling.util;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class RmUtils
{
    private RmUtils()
    {
    }

    public static <K, V> void addToKeyedSets(final Map<K, Set<V>> map, final K key, final V value)
    {
        map.computeIfAbsent(key, k -> new HashSet<>()).add(value);
    }
}
