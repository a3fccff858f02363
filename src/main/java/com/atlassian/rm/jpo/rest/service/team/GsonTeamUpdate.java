/*
 * One element of a batch team update: a description applied to the listed teams.
 */
package com.atlassian.rm.jpo.rest.service.team;

import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeamUpdateRequest;
import com.atlassian.rm.jpo.rest.common.GsonScenarioRequest;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One description for the teams of the item keys. As an element of a batch update, its plan and scenario are the
 * batch's.
 */
public class GsonTeamUpdate extends GsonScenarioRequest
{
    @Expose
    private List<String> itemKeys;
    @Expose
    private GsonTeamDescription description;

    public ScenarioTeamUpdateRequest toSystemRequest()
    {
        // getScenario is never read here; itemKeys and the description pass to the core request,
        // and a null description throws.
        return new ScenarioTeamUpdateRequest(itemKeys, description.createScenarioTeamDescription());
    }
}
