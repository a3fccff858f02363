/*
 * Carries what is needed to add a team and its members in one call: the scenario, the team
 * description and the member list. ScenarioTeamService walks the member list in order after the
 * team is stored. Each Member holds a resource description plus the optional keys that link the
 * resource to a person.
 */
package com.atlassian.rm.jpo.core.scenario.team.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResourceDescription;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

public class ScenarioTeamWithResourcesAddRequest
{
    /**
     * A member of the new team: a person of the teams, or else the person of a host user.
     */
    public static class Member
    {
        private final Optional<String> personItemKey;
        private final Optional<String> jiraUserKey;
        private final ScenarioResourceDescription description;

        /**
         * Only personItemKey may be null, and it is wrapped with Optional.ofNullable; jiraUserKey
         * must already be an Optional. ScenarioTeamService turns an empty personItemKey back into
         * null for the resource request.
         */
        public Member(@Nullable final String personItemKey, final Optional<String> jiraUserKey, final ScenarioResourceDescription description)
        {
            this.personItemKey = Optional.ofNullable(personItemKey);
            this.jiraUserKey = jiraUserKey;
            this.description = description;
        }

        public Optional<String> getPersonItemKey()
        {
            return personItemKey;
        }

        public Optional<String> getJiraUserKey()
        {
            return jiraUserKey;
        }

        public ScenarioResourceDescription getDescription()
        {
            return description;
        }
    }

    private final Scenario scenario;
    private final ScenarioTeamDescription description;
    /**
     * Stored as given; an empty list adds the team with no resources.
     */
    private final List<Member> members;

    public ScenarioTeamWithResourcesAddRequest(final Scenario scenario, final ScenarioTeamDescription description, final List<Member> members)
    {
        this.scenario = scenario;
        this.description = description;
        this.members = members;
    }

    public Scenario getScenario()
    {
        return scenario;
    }

    public ScenarioTeamDescription getDescription()
    {
        return description;
    }

    public List<Member> getMembers()
    {
        return members;
    }
}
