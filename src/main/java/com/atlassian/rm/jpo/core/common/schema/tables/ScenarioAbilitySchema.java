/*
 * Scenario row pairing a skill item with a person item.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ScenarioAbilitySchema extends ScenarioEntitySchema
{
    String getSkillItemKey();

    String getPersonItemKey();
}
