package com.atlassian.rm.jpo.env.projects;

import com.atlassian.jira.project.Project;

import java.util.Optional;

import javax.annotation.Nullable;

/**
 * A project of the host, with its avatar's address if known.
 */
public final class DefaultJiraProject implements JiraProject
{
    private final long id;
    private final String key;
    private final String name;
    private final Optional<String> avatarUrl;

    private DefaultJiraProject(final long id, final String key, final String name, final Optional<String> avatarUrl)
    {
        this.id = id;
        this.key = key;
        this.name = name;
        this.avatarUrl = avatarUrl;
    }

    public static DefaultJiraProject create(final Project project, @Nullable final String avatarUrl)
    {
        return new DefaultJiraProject(project.getId(), project.getKey(), project.getName(), Optional.ofNullable(avatarUrl));
    }

    @Override
    public long getId()
    {
        return id;
    }

    @Override
    public String getKey()
    {
        return key;
    }
}
