package com.atlassian.rm.jpo.env.projects;

/**
 * Exposes a project's numeric id and its key.
 */
public interface JiraProject
{
    long getId();

    String getKey();
}
