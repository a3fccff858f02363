/*
 * Pairs a list of team item keys with one description; ScenarioTeamService turns each pair into a
 * batch update for the scenario of the enclosing request. Both values are stored as given.
 */
package com.atlassian.rm.jpo.core.scenario.team.data;

import java.util.List;

/**
 * One description applied to the teams of the keys.
 */
public class ScenarioTeamUpdateRequest
{
    private final List<String> itemKeys;
    private final ScenarioTeamDescription description;

    public ScenarioTeamUpdateRequest(final List<String> itemKeys, final ScenarioTeamDescription description)
    {
        this.itemKeys = itemKeys;
        this.description = description;
    }

    public List<String> getItemKeys()
    {
        return itemKeys;
    }

    public ScenarioTeamDescription getDescription()
    {
        return description;
    }
}
