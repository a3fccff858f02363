/*
 * Request body for adding a resource to a team in a scenario, converted into the service layer's
 * add request.
 */
package com.atlassian.rm.jpo.rest.service.resource;

import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResourceAddRequest;
import com.atlassian.rm.jpo.rest.common.GsonScenarioRequest;
import com.google.gson.annotations.Expose;

import java.util.Optional;

/**
 * Adds to the team a person of the teams by its item key, or else a host user by user key.
 */
public class GsonScenarioResourceAddRequest extends GsonScenarioRequest
{
    @Expose
    private String teamItemKey;
    @Expose
    private String personItemKey;
    @Expose
    private String jiraUserKey;
    @Expose
    private GsonScenarioResourceDescription description;

    public ScenarioResourceAddRequest toSystemRequest()
    {
        // description must be present, because its conversion always runs. Only jiraUserKey is
        // made optional; personItemKey and teamItemKey pass as received, null included.
        return new ScenarioResourceAddRequest(getScenario(), teamItemKey, description.toSystemEntity(), personItemKey,
                Optional.ofNullable(jiraUserKey));
    }
}
