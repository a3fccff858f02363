/*
 * Parsed project of a solution; getVersions gives an empty set when versions are absent.
 */
package com.atlassian.rm.jpo.core.scheduling.retrafo;

import java.util.Set;

public class ScheduleProject
{
    private Set<ScheduleVersion> versions;

    public Set<ScheduleVersion> getVersions()
    {
        return versions == null ? Set.of() : versions;
    }
}
