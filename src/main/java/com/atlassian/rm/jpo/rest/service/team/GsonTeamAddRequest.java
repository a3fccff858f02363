/*
 * Wraps a new team's description in a core add request for the request's scenario.
 */
package com.atlassian.rm.jpo.rest.service.team;

import com.atlassian.rm.jpo.core.scenario.common.data.DefaultScenarioAddRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.ScenarioAddRequest;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeamDescription;
import com.atlassian.rm.jpo.rest.common.GsonScenarioRequest;
import com.google.gson.annotations.Expose;

public class GsonTeamAddRequest extends GsonScenarioRequest
{
    /**
     * Every field of the new team comes from this one object.
     */
    @Expose
    private GsonTeamDescription description;

    public ScenarioAddRequest<ScenarioTeamDescription> toSystemRequest()
    {
        // A request without a description fails here with a NullPointerException.
        return new DefaultScenarioAddRequest<>(getScenario(), description.createScenarioTeamDescription());
    }
}
