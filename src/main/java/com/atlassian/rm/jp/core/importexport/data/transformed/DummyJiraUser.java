/*
 * Implements JiraUser so that only getJiraUserId returns data; every other getter returns an empty
 * Optional or null.
 */
package com.atlassian.rm.jp.core.importexport.data.transformed;

import com.atlassian.rm.jpo.bridges.teams.api.persons.JiraUser;

import java.util.Optional;

/** Placeholder JiraUser that only carries a user id. */
public class DummyJiraUser implements JiraUser {

  private final String userId;

  public DummyJiraUser(final String userId) {
    this.userId = userId;
  }

  @Override
  public Optional<String> getEmail() {
    return Optional.empty();
  }

  @Override
  public String getJiraUsername() {
    // The username and title come back null, so any code that reads them from this user has to
    // handle null.
    return null;
  }

  @Override
  public String getTitle() {
    return null;
  }

  @Override
  public Optional<String> getAvatarUrl() {
    return Optional.empty();
  }

  @Override
  public String getJiraUserId() {
    return userId;
  }
}
