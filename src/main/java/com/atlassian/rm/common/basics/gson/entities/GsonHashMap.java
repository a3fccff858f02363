/*
 * A HashMap marked as a Gson body. newGsonHashMap copies a map's entries into a new instance with
 * putAll and does not change the source map.
 */
package com.atlassian.rm.common.basics.gson.entities;

import java.util.HashMap;
import java.util.Map;

public class GsonHashMap<K, V> extends HashMap<K, V> implements GsonEntity
{
    public static <K, V> GsonHashMap<K, V> newGsonHashMap(final Map<K, V> map)
    {
        final GsonHashMap<K, V> gsonMap = new GsonHashMap<>();
        gsonMap.putAll(map);
        return gsonMap;
    }
}
