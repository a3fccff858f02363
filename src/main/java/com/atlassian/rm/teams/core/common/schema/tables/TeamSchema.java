/*
 * Column getters for team rows: title, avatar URL and a shareable flag returned as a primitive
 * boolean.
 */
package com.atlassian.rm.teams.core.common.schema.tables;

public interface TeamSchema
{
    String getTitle();

    String getAvatarUrl();

    boolean isShareable();
}
