/*
 * Names a scenario and the team item keys to load from it, as
 * MergedTeamService.getMergedPlanTeamsByItemKeys expects.
 */
package com.atlassian.rm.jpo.core.team.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;

import java.util.List;

public class TeamsForItemKeysGetRequest
{
    private final Scenario scenario;
    /**
     * May hold repeated keys; the service drops repeats and keeps first-seen order.
     */
    private final List<String> itemKeys;

    public TeamsForItemKeysGetRequest(final Scenario scenario, final List<String> itemKeys)
    {
        this.scenario = scenario;
        this.itemKeys = itemKeys;
    }

    public Scenario getScenario()
    {
        return scenario;
    }

    public List<String> getItemKeys()
    {
        return itemKeys;
    }
}
