/*
 * Fluent builder for PersonDescription. Each setter replaces one Optional and returns this, and
 * build() passes the current values, all empty by default, to a new description.
 */
package com.atlassian.rm.jpo.bridges.teams.api.persons;

import java.util.Optional;

public class PersonDescriptionBuilder
{
    private Optional<String> title = Optional.empty();
    private Optional<String> avatarUrl = Optional.empty();
    private Optional<String> jiraUserId = Optional.empty();

    public PersonDescriptionBuilder setTitle(final Optional<String> title)
    {
        this.title = title;
        return this;
    }

    public PersonDescriptionBuilder setAvatarUrl(final Optional<String> avatarUrl)
    {
        this.avatarUrl = avatarUrl;
        return this;
    }

    public PersonDescriptionBuilder setJiraUserId(final Optional<String> jiraUserId)
    {
        this.jiraUserId = jiraUserId;
        return this;
    }

    /**
     * Can be called more than once; each call makes a new description from the values set so far.
     */
    public PersonDescription build()
    {
        return new PersonDescription(title, avatarUrl, jiraUserId);
    }
}
