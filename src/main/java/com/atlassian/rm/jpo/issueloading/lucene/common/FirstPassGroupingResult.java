/*
 * The group values a first grouping pass found. The subclasses fix whether they come as an ordered
 * list or as a set.
 */
package com.atlassian.rm.jpo.issueloading.lucene.common;

import java.util.Collection;

public abstract class FirstPassGroupingResult
{
    private final Collection<String> groups;

    protected FirstPassGroupingResult(final Collection<String> groups)
    {
        this.groups = groups;
    }

    public Collection<String> getGroups()
    {
        return groups;
    }

    public boolean isEmpty()
    {
        return groups.isEmpty();
    }
}
