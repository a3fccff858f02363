/*
 * An immutable copy of a host project's id and key. It is created only through create, which reads
 * both values once, so later changes to the project do not show through.
 */
package com.atlassian.rm.jpo.env.projects;

import com.atlassian.jira.project.Project;

import javax.annotation.Nullable;

public final class DefaultJiraProject implements JiraProject
{
    private final long id;
    private final String key;

    private DefaultJiraProject(final long id, final String key)
    {
        this.id = id;
        this.key = key;
    }

    public static DefaultJiraProject create(final Project project, @Nullable final String avatarUrl)
    {
        return new DefaultJiraProject(project.getId(), project.getKey());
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
