/*
 * A read-only link between a person and a skill, with its own id.
 */
package com.atlassian.rm.jpo.bridges.teams.api.ability;

public interface Ability
{
    long getId();

    long getSkillId();

    long getPersonId();
}
