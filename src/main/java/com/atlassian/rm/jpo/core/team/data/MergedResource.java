/*
 * Immutable value for one team member after a scenario's changes. MergedTeamService gets a list of
 * these per team from ResourceService, then uses each personItemKey to fetch the member's merged
 * person and wrap both in a DeepMergedResource.
 */
package com.atlassian.rm.jpo.core.team.data;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.resource.availability.data.ScenarioResourceAvailability;

import java.util.List;
import java.util.Optional;

/**
 * A team member as a scenario sees it.
 */
public class MergedResource
{
    private final String itemKey;
    /**
     * Team and person are linked only by item key here; DeepMergedResource is the type that
     * carries the person object.
     */
    private final String teamItemKey;
    private final String personItemKey;
    private final Optional<Double> weeklyHours;
    /**
     * Empty when no join or leave date is set.
     */
    private final Optional<Long> joinDate;
    private final Optional<Long> leaveDate;
    /**
     * Stored as the list passed in, and DeepMergedResource shares that same list.
     */
    private final List<ScenarioResourceAvailability> availabilities;
    private final Optional<ScenarioType> scenarioType;

    public MergedResource(final String itemKey, final String teamItemKey, final String personItemKey, final Optional<Double> weeklyHours,
                          final Optional<Long> joinDate, final Optional<Long> leaveDate,
                          final List<ScenarioResourceAvailability> availabilities, final Optional<ScenarioType> scenarioType)
    {
        this.itemKey = itemKey;
        this.teamItemKey = teamItemKey;
        this.personItemKey = personItemKey;
        this.weeklyHours = weeklyHours;
        this.joinDate = joinDate;
        this.leaveDate = leaveDate;
        this.availabilities = availabilities;
        this.scenarioType = scenarioType;
    }

    public String getItemKey()
    {
        return itemKey;
    }

    public String getTeamItemKey()
    {
        return teamItemKey;
    }

    public String getPersonItemKey()
    {
        return personItemKey;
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

    public List<ScenarioResourceAvailability> getAvailabilities()
    {
        return availabilities;
    }

    /**
     * Empty when the scenario has no change of the member.
     */
    public Optional<ScenarioType> getScenarioType()
    {
        return scenarioType;
    }
}
