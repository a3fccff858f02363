/*
 * Carries the input of the per-description team update: one scenario shared by a list of
 * ScenarioTeamUpdateRequest entries, which ScenarioTeamService applies in list order. The list is
 * stored as given, not copied.
 */
package com.atlassian.rm.jpo.core.scenario.team.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;

import java.util.List;

public class BatchScenarioTeamUpdateRequest
{
    private final Scenario scenario;
    private final List<ScenarioTeamUpdateRequest> updateRequests;

    public BatchScenarioTeamUpdateRequest(final Scenario scenario, final List<ScenarioTeamUpdateRequest> updateRequests)
    {
        this.scenario = scenario;
        this.updateRequests = updateRequests;
    }

    public Scenario getScenario()
    {
        return scenario;
    }

    public List<ScenarioTeamUpdateRequest> getUpdateRequests()
    {
        return updateRequests;
    }
}
