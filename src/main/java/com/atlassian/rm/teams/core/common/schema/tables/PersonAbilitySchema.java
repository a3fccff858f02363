/*
 * Column getters for the person-ability table, whose rows link a person id to a skill id;
 * QPersonAbility derives column names from these getter names.
 */
package com.atlassian.rm.teams.core.common.schema.tables;

public interface PersonAbilitySchema
{
    Long getPersonId();

    Long getSkillId();
}
