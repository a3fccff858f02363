/*
 * Joins a team description to the item key and scenario type of a stored team, giving the
 * ScenarioTeam that DefaultScenarioTeamBuilder builds.
 */
package com.atlassian.rm.jpo.core.scenario.team.data;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;

public class DefaultScenarioTeam extends DefaultScenarioTeamDescription implements ScenarioTeam
{
    private final String itemKey;
    private final ScenarioType scenarioType;

    public DefaultScenarioTeam(final String itemKey, final ScenarioType scenarioType, final ScenarioTeamDescription description)
    {
        // The description's nine fields are passed one by one to the superclass, so the team holds
        // the same ScenarioField objects but not the description object itself.
        super(description.getTitle(), description.getAvatar(), description.getSchedulingMode(), description.getVelocity(),
                description.getWeeklyHours(), description.getIterationLength(), description.getIssueSource(), description.getExcludedSprints(),
                description.getCapacityMeasurement());
        this.itemKey = itemKey;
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
}
