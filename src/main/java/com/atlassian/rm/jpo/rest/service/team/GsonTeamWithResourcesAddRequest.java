/*
 * Creates a team together with its members in one core request, converting the team description
 * and each member's resource description.
 */
package com.atlassian.rm.jpo.rest.service.team;

import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeamWithResourcesAddRequest;
import com.atlassian.rm.jpo.rest.common.GsonScenarioRequest;
import com.atlassian.rm.jpo.rest.service.resource.GsonScenarioResourceDescription;
import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Optional;

public class GsonTeamWithResourcesAddRequest extends GsonScenarioRequest
{
    /**
     * A member of the new team: a person of the teams by its item key, or else a host user by user key.
     */
    private static class GsonMember
    {
        @Expose
        private String personItemKey;
        @Expose
        private String jiraUserKey;
        /**
         * The member's resource settings, converted with toSystemEntity.
         */
        @Expose
        private GsonScenarioResourceDescription description;
    }

    @Expose
    private GsonTeamDescription description;
    @Expose
    private List<GsonMember> members;

    public ScenarioTeamWithResourcesAddRequest toSystemRequest()
    {
        // Members keep their JSON order, and personItemKey is passed as received. A missing
        // jiraUserKey becomes an empty Optional, and a null members list or member description
        // throws a NullPointerException.
        return new ScenarioTeamWithResourcesAddRequest(getScenario(), description.createScenarioTeamDescription(), members.stream()
                .map(member -> new ScenarioTeamWithResourcesAddRequest.Member(member.personItemKey, Optional.ofNullable(member.jiraUserKey),
                        member.description.toSystemEntity()))
                .toList());
    }
}
