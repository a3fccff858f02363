/*
 * Chooses between every team (empty Optional) and an explicit id set. The set is held as given, so
 * byIds with an empty set is not the same as all(): the translator turns it into a guaranteed
 * empty result.
 */
package com.atlassian.rm.teams.core.team;

import java.util.Optional;
import java.util.Set;

/**
 * Which teams a deep query reads; no filter reads all.
 */
public class DeepTeamFilter
{
    private final Optional<Set<Long>> teamIds;

    private DeepTeamFilter(final Optional<Set<Long>> teamIds)
    {
        this.teamIds = teamIds;
    }

    public static DeepTeamFilter all()
    {
        return new DeepTeamFilter(Optional.empty());
    }

    /**
     * Optional.of throws NullPointerException for a null set, so null cannot stand in for all().
     */
    public static DeepTeamFilter byIds(final Set<Long> teamIds)
    {
        return new DeepTeamFilter(Optional.of(teamIds));
    }

    public Optional<Set<Long>> getTeamIds()
    {
        return teamIds;
    }
}
