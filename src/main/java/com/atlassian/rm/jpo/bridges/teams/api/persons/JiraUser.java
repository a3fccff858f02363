/*
 * Read-only view of a host user: title, optional email and avatar URL, user id and username.
 */
package com.atlassian.rm.jpo.bridges.teams.api.persons;

import java.util.Optional;

public interface JiraUser
{
    String getTitle();

    Optional<String> getEmail();

    Optional<String> getAvatarUrl();

    String getJiraUserId();

    String getJiraUsername();
}
