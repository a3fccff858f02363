package com.atlassian.rm.jpo.env.persons;

import java.util.Optional;

public class Person
{
    private final Optional<String> title;
    private final Optional<String> avatarUrl;
    private final Optional<String> jiraUserKey;

    public Person(final Optional<String> title, final Optional<String> avatarUrl, final Optional<String> jiraUserKey)
    {
        this.title = title;
        this.avatarUrl = avatarUrl;
        this.jiraUserKey = jiraUserKey;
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
}
