/*
 * Builds the core update for adding an existing team by its numeric id.
 */
package com.atlassian.rm.jpo.rest.service.team;

import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultBatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeamDescription;
import com.atlassian.rm.jpo.rest.common.GsonScenarioRequest;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Brings a shared team of the teams store into the plan: an update of the team that changes no field.
 */
public class GsonTeamAddExistingRequest extends GsonScenarioRequest
{
    /**
     * Primitive, so a request without it reads as 0.
     */
    @Expose
    private long teamId;

    public long getTeamId()
    {
        return teamId;
    }

    public BatchScenarioUpdateRequest<ScenarioTeamDescription> toSystemRequest()
    {
        // An empty GsonTeamDescription supplies the change with no fields. The id becomes the only
        // item key in decimal form, e.g. teamId 42 gives ["42"].
        return new DefaultBatchScenarioUpdateRequest<>(getScenario(), new GsonTeamDescription().createScenarioTeamDescription(),
                List.of(String.valueOf(teamId)));
    }
}
