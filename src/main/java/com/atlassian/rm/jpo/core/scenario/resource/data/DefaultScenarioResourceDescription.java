/*
 * Immutable holder of a team member's four scenario fields, each returned as given. It serves
 * directly as a request description and, through DefaultScenarioResource, as the base of the
 * entity.
 */
package com.atlassian.rm.jpo.core.scenario.resource.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.atlassian.rm.jpo.core.scenario.resource.availability.data.ScenarioResourceAvailability;

import java.util.List;

public class DefaultScenarioResourceDescription implements ScenarioResourceDescription
{
    private final ScenarioField<Double> weeklyHours;
    private final ScenarioField<Long> joinDate;
    private final ScenarioField<Long> leaveDate;
    /**
     * When changed, the persistence replaces the member's whole availability list. When unchanged,
     * the stored availability rows are left alone.
     */
    private final ScenarioField<List<ScenarioResourceAvailability>> availabilities;

    /**
     * There are no null checks. A null availabilities field fails where the persistence calls
     * isChanged or isUnchanged on it, and the other three fields go to the setField helper as
     * given.
     */
    public DefaultScenarioResourceDescription(final ScenarioField<Double> weeklyHours, final ScenarioField<Long> joinDate,
                                              final ScenarioField<Long> leaveDate,
                                              final ScenarioField<List<ScenarioResourceAvailability>> availabilities)
    {
        this.weeklyHours = weeklyHours;
        this.joinDate = joinDate;
        this.leaveDate = leaveDate;
        this.availabilities = availabilities;
    }

    @Override
    public ScenarioField<Double> getWeeklyHours()
    {
        return weeklyHours;
    }

    @Override
    public ScenarioField<Long> getJoinDate()
    {
        return joinDate;
    }

    @Override
    public ScenarioField<Long> getLeaveDate()
    {
        return leaveDate;
    }

    @Override
    public ScenarioField<List<ScenarioResourceAvailability>> getAvailabilities()
    {
        return availabilities;
    }
}
