/*
 * Wraps a HierarchyLevelToDefaultEstimateMap to move it to and from its JSON text with one shared
 * Gson instance. The wrapper holds the very map it was given or read, with no copy.
 */
package com.atlassian.rm.jpo.core.plan.data;

import com.google.gson.Gson;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * The JSON form the map is stored in.
 */
public final class GsonHierarchyLevelToDefaultEstimateMap
{
    private static final Gson GSON = new Gson();

    private final HierarchyLevelToDefaultEstimateMap map;

    private GsonHierarchyLevelToDefaultEstimateMap(final HierarchyLevelToDefaultEstimateMap map)
    {
        this.map = map;
    }

    public static GsonHierarchyLevelToDefaultEstimateMap fromSystemHashMap(final HierarchyLevelToDefaultEstimateMap map)
    {
        return new GsonHierarchyLevelToDefaultEstimateMap(map);
    }

    /**
     * A missing value reads as an empty map.
     */
    public static GsonHierarchyLevelToDefaultEstimateMap fromJson(@Nullable final String json)
    {
        final HierarchyLevelToDefaultEstimateMap map = json == null ? null : GSON.fromJson(json, HierarchyLevelToDefaultEstimateMap.class);
        // A null result from Gson is handled like a null argument, so the wrapper never holds
        // null.
        return new GsonHierarchyLevelToDefaultEstimateMap(map == null ? new HierarchyLevelToDefaultEstimateMap() : map);
    }

    public String toJson()
    {
        // Written as a plain JSON object keyed by level, so level 0 with estimate 1.5 becomes
        // {"0":1.5}.
        return GSON.toJson(map, Map.class);
    }

    public HierarchyLevelToDefaultEstimateMap toSystemHashMap()
    {
        // Returns the held map itself, so changes made to it show up in a later toJson.
        return map;
    }
}
