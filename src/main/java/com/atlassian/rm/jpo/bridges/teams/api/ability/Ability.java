package com.atlassian.rm.jpo.bridges.teams.api.ability;

/**
 * A person's ability in a skill.
 */
public interface Ability
{
    long getId();

    long getSkillId();

    long getPersonId();
}
