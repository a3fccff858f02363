package com.atlassian.rm.jpo.env.persons;

import java.util.Optional;

public class Person
{
    private final long id;
    private final Optional<String> title;
    private final Optional<String> avatarUrl;
    private final Optional<String> jiraUserKey;

    public Person(final long id, final Optional<String> title, final Optional<String> avatarUrl, final Optional<String> jiraUserKey)
    {
        this.id = id;
        this.title = title;
        this.avatarUrl = avatarUrl;
        this.jiraUserKey = jiraUserKey;
    }

    public long getId()
    {
        return id;
    }

    public Optional<String> getTitle()
    {
        return title;
    }

    public Optional<String> getAvatarUrl()
    {
        return avatarUrl;
    }

    /**
     * The key of the host user the person stands for.
     */
    public Optional<String> getJiraUserKey()
    {
        return jiraUserKey;
    }
}
