package com.atlassian.rm.jpo.env.projects;

/**
 * A project of the host.
 */
public interface JiraProject
{
    long getId();

    String getKey();
}
