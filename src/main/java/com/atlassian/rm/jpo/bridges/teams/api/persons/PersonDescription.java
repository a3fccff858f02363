/*
 * Immutable input for PersonServiceBridge.createPerson. It is made through
 * PersonDescriptionBuilder because the constructor is package-private, and the host user key is
 * kept as jiraUserId and returned by getJiraUser.
 */
package com.atlassian.rm.jpo.bridges.teams.api.persons;

import com.atlassian.rm.teams.api.person.GeneralPersonDescription;

import java.util.Optional;

/**
 * A person to create in the teams store, maybe for a host user (by user key).
 */
public class PersonDescription implements GeneralPersonDescription<String>
{
    private final Optional<String> title;
    private final Optional<String> avatarUrl;
    private final Optional<String> jiraUserId;

    /**
     * Stores the Optionals as given, without null checks; the builder starts each one as
     * Optional.empty().
     */
    PersonDescription(final Optional<String> title, final Optional<String> avatarUrl, final Optional<String> jiraUserId)
    {
        this.title = title;
        this.avatarUrl = avatarUrl;
        this.jiraUserId = jiraUserId;
    }

    @Override
    public Optional<String> getTitle()
    {
        return title;
    }

    @Override
    public Optional<String> getAvatarUrl()
    {
        return avatarUrl;
    }

    @Override
    public Optional<String> getJiraUser()
    {
        return jiraUserId;
    }
}
