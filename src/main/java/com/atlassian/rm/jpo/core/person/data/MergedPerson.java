/*
 * An immutable result of PersonService.getMergedPersons. It holds a person's item key and the
 * values merged from the committed person and the scenario's change. Every field except the key is
 * an Optional, empty when neither source supplied a value.
 */
package com.atlassian.rm.jpo.core.person.data;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;

import java.util.Optional;

/**
 * A person as a scenario sees it: the committed person with the scenario's change, or a person only the scenario
 * has.
 */
public class MergedPerson
{
    private final String itemKey;
    /**
     * When the scenario's change marks the title as changed, this holds the changed value even if
     * that is empty; otherwise it holds the committed title.
     */
    private final Optional<String> title;
    private final Optional<String> avatarUrl;
    /**
     * PersonService fills this from the committed person's JiraUser.getJiraUserId, so it is empty
     * for scenario-only persons and for persons without a Jira user.
     */
    private final Optional<String> jiraUserKey;
    private final Optional<ScenarioType> scenarioType;

    public MergedPerson(final String itemKey, final Optional<String> title, final Optional<String> avatarUrl, final Optional<String> jiraUserKey,
                        final Optional<ScenarioType> scenarioType)
    {
        this.itemKey = itemKey;
        this.title = title;
        this.avatarUrl = avatarUrl;
        this.jiraUserKey = jiraUserKey;
        this.scenarioType = scenarioType;
    }

    public String getItemKey()
    {
        return itemKey;
    }

    public Optional<String> getTitle()
    {
        return title;
    }

    public Optional<String> getAvatarUrl()
    {
        return avatarUrl;
    }

    public Optional<String> getJiraUserKey()
    {
        return jiraUserKey;
    }

    /**
     * Empty when the scenario has no change of the person.
     */
    public Optional<ScenarioType> getScenarioType()
    {
        return scenarioType;
    }
}
