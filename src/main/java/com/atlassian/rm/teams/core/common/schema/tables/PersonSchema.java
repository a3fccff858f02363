/*
 * Column getters for person rows: title, avatar URL and host user id, each of which
 * DefaultPersonService treats as nullable.
 */
package com.atlassian.rm.teams.core.common.schema.tables;

public interface PersonSchema
{
    String getTitle();

    String getAvatarUrl();

    String getJiraUser();
}
