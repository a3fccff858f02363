/*
 * Column getters for skill rows, which hold only a title.
 */
package com.atlassian.rm.teams.core.common.schema.tables;

public interface SkillSchema
{
    String getTitle();
}
