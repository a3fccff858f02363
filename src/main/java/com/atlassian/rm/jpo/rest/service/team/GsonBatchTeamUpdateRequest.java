/*
 * Batch of team updates in one scenario, converted element by element into the core batch request.
 */
package com.atlassian.rm.jpo.rest.service.team;

import com.atlassian.rm.jpo.core.scenario.team.data.BatchScenarioTeamUpdateRequest;
import com.atlassian.rm.jpo.rest.common.GsonScenarioRequest;
import com.google.gson.annotations.Expose;

import java.util.List;

public class GsonBatchTeamUpdateRequest extends GsonScenarioRequest
{
    @Expose
    private List<GsonTeamUpdate> updates;

    public BatchScenarioTeamUpdateRequest toSystemRequest()
    {
        // Only this request's scenario is used; a null updates list throws here.
        return new BatchScenarioTeamUpdateRequest(getScenario(), updates.stream().map(GsonTeamUpdate::toSystemRequest).toList());
    }
}
