/*
 * Two ways a team can schedule work, with a lenient lookup by name.
 */
package com.atlassian.rm.jpo.core.planteam.data;

import java.util.Arrays;

import javax.annotation.Nullable;

/**
 * How a team works: in sprints (Scrum) or in a flow (Kanban).
 */
public enum SchedulingMode
{
    Scrum,
    Kanban;

    /**
     * The mode of the name, in any case; Scrum when there is none.
     */
    public static SchedulingMode of(@Nullable final String name)
    {
        // Compares each constant's name ignoring case. A null or unknown name matches nothing and
        // falls back to Scrum: "KANBAN" gives Kanban, while "lean" gives Scrum.
        return Arrays.stream(values()).filter(mode -> mode.name().equalsIgnoreCase(name)).findFirst().orElse(Scrum);
    }
}
