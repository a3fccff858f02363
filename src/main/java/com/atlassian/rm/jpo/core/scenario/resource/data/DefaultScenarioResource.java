/*
 * Immutable team member entity. It inherits weekly hours, join and leave dates and availabilities
 * from DefaultScenarioResourceDescription, and adds the item key, scenario type and optional
 * person and team keys. ScenarioResourcePersistence.toEntity builds it from a member row.
 */
package com.atlassian.rm.jpo.core.scenario.resource.data;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.atlassian.rm.jpo.core.scenario.resource.availability.data.ScenarioResourceAvailability;

import java.util.List;
import java.util.Optional;

public class DefaultScenarioResource extends DefaultScenarioResourceDescription implements ScenarioResource
{
    private final String itemKey;
    /**
     * Empty when the stored row has no person key; the team key works the same way.
     */
    private final Optional<String> personItemKey;
    private final Optional<String> teamItemKey;
    private final ScenarioType scenarioType;

    /**
     * The four scenario fields go to the description superclass first. Nothing is validated or
     * copied, so the entity holds the very Optionals and fields it was given.
     */
    public DefaultScenarioResource(final String itemKey, final Optional<String> personItemKey, final Optional<String> teamItemKey,
                                   final ScenarioType scenarioType, final ScenarioField<Double> weeklyHours, final ScenarioField<Long> joinDate,
                                   final ScenarioField<Long> leaveDate, final ScenarioField<List<ScenarioResourceAvailability>> availabilities)
    {
        super(weeklyHours, joinDate, leaveDate, availabilities);
        this.itemKey = itemKey;
        this.personItemKey = personItemKey;
        this.teamItemKey = teamItemKey;
        this.scenarioType = scenarioType;
    }

    @Override
    public String getItemKey()
    {
        return itemKey;
    }

    @Override
    public ScenarioType getScenarioType()
    {
        return scenarioType;
    }

    @Override
    public Optional<String> getTeamItemKey()
    {
        return teamItemKey;
    }

    @Override
    public Optional<String> getPersonItemKey()
    {
        return personItemKey;
    }
}
