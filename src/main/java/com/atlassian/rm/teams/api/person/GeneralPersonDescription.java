/*
 * Read-only view of a person with an optional title, avatar URL and host user of type U.
 * DefaultPersonService maps null database columns to empty optionals.
 */
package com.atlassian.rm.teams.api.person;

import java.util.Optional;

/**
 * A person of the teams, who may be a user of the host, identified by a U.
 */
public interface GeneralPersonDescription<U>
{
    Optional<String> getTitle();

    Optional<String> getAvatarUrl();

    Optional<U> getJiraUser();
}
