package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A scenario's change of a skill of the plan's people.
 */
public interface ScenarioSkillSchema extends ScenarioEntitySchema
{
    String getTitle();

    boolean isTitleChanged();
}
