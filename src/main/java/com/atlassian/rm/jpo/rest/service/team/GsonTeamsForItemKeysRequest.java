/*
 * Asks for the teams behind a list of item keys in the request's scenario.
 */
package com.atlassian.rm.jpo.rest.service.team;

import com.atlassian.rm.jpo.core.team.data.TeamsForItemKeysGetRequest;
import com.atlassian.rm.jpo.rest.common.GsonScenarioRequest;
import com.google.gson.annotations.Expose;

import java.util.List;

public class GsonTeamsForItemKeysRequest extends GsonScenarioRequest
{
    @Expose
    private List<String> itemKeys;

    public TeamsForItemKeysGetRequest toSystemRequest()
    {
        // The key list is handed over as received, without copying or checks.
        return new TeamsForItemKeysGetRequest(getScenario(), itemKeys);
    }
}
