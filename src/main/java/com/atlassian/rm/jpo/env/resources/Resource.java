/*
 * Snapshot of one team membership: its own id, the team and person it links, optional weekly
 * hours, optional join and leave dates, and its availability periods.
 */
package com.atlassian.rm.jpo.env.resources;

import java.util.List;
import java.util.Optional;

/**
 * A person's membership in a team.
 */
public class Resource
{
    private final long id;
    private final long teamId;
    private final long personId;
    private final Optional<Double> weeklyHours;
    private final Optional<Long> joinDate;
    private final Optional<Long> leaveDate;
    /**
     * Stored and returned as the same list instance the constructor received, so changes made to
     * that list on either side show through here.
     */
    private final List<ResourceAvailability> availabilities;

    public Resource(final long id, final long teamId, final long personId, final Optional<Double> weeklyHours, final Optional<Long> joinDate,
                    final Optional<Long> leaveDate, final List<ResourceAvailability> availabilities)
    {
        this.id = id;
        this.teamId = teamId;
        this.personId = personId;
        // Optionals are stored as given, so a null passed in comes back from the getter as null,
        // not as empty.
        this.weeklyHours = weeklyHours;
        this.joinDate = joinDate;
        this.leaveDate = leaveDate;
        this.availabilities = availabilities;
    }

    public long getId()
    {
        return id;
    }

    public long getTeamId()
    {
        return teamId;
    }

    public long getPersonId()
    {
        return personId;
    }

    public Optional<Double> getWeeklyHours()
    {
        return weeklyHours;
    }

    public Optional<Long> getJoinDate()
    {
        return joinDate;
    }

    public Optional<Long> getLeaveDate()
    {
        return leaveDate;
    }

    public List<ResourceAvailability> getAvailabilities()
    {
        return availabilities;
    }
}
