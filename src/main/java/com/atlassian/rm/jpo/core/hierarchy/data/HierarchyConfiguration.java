/*
 * Wraps an ordered list of hierarchy levels, keeping the caller's list as given without copying
 * it.
 */
package com.atlassian.rm.jpo.core.hierarchy.data;

import java.util.List;

public class HierarchyConfiguration
{
    private final List<HierarchyLevel> levels;

    public HierarchyConfiguration(final List<HierarchyLevel> levels)
    {
        this.levels = levels;
    }

    /**
     * From the lowest level to the highest.
     */
    public List<HierarchyLevel> getLevels()
    {
        return levels;
    }
}
