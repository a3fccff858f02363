package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A scenario's change of a person's ability in a skill.
 */
public interface ScenarioAbilitySchema extends ScenarioEntitySchema
{
    String getSkillItemKey();

    String getPersonItemKey();
}
