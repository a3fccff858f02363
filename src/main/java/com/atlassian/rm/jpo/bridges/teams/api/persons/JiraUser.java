package com.atlassian.rm.jpo.bridges.teams.api.persons;

import java.util.Optional;

/**
 * A user of the host as the teams show it.
 */
public interface JiraUser
{
    String getTitle();

    Optional<String> getEmail();

    Optional<String> getAvatarUrl();

    String getJiraUserId();

    String getJiraUsername();
}
