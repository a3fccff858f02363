/*
 * Carries everything needed to add a member to a scenario team: the scenario, the team's item key,
 * the member's described fields and two optional ways to name the person.
 */
package com.atlassian.rm.jpo.core.scenario.resource.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;

import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Adds a member to a team of the scenario: a person of the teams, or else the person of a host user, made if need
 * be.
 */
public class ScenarioResourceAddRequest
{
    private final Scenario scenario;
    private final String teamItemKey;
    private final ScenarioResourceDescription description;
    /**
     * Empty when no person of the teams was named, in which case the Jira user key is the other
     * way to pick the person.
     */
    private final Optional<String> personItemKey;
    private final Optional<String> jiraUserKey;

    /**
     * Takes the person key as a nullable string and wraps it, so a null argument is stored as an
     * empty Optional rather than as null.
     */
    public ScenarioResourceAddRequest(final Scenario scenario, final String teamItemKey, final ScenarioResourceDescription description,
                                      @Nullable final String personItemKey, final Optional<String> jiraUserKey)
    {
        this.scenario = scenario;
        this.teamItemKey = teamItemKey;
        this.description = description;
        this.personItemKey = Optional.ofNullable(personItemKey);
        this.jiraUserKey = jiraUserKey;
    }

    /**
     * Unwraps the Optional and delegates to the nullable constructor, so both overloads store the
     * person key the same way.
     */
    public ScenarioResourceAddRequest(final Scenario scenario, final String teamItemKey, final ScenarioResourceDescription description,
                                      final Optional<String> personItemKey, final Optional<String> jiraUserKey)
    {
        this(scenario, teamItemKey, description, personItemKey.orElse(null), jiraUserKey);
    }

    public Scenario getScenario()
    {
        return scenario;
    }

    public String getTeamItemKey()
    {
        return teamItemKey;
    }

    public ScenarioResourceDescription getDescription()
    {
        return description;
    }

    public Optional<String> getPersonItemKey()
    {
        return personItemKey;
    }

    public Optional<String> getJiraUserKey()
    {
        return jiraUserKey;
    }
}
