/*
 * Scenario row for a skill, with a title and its changed flag.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ScenarioSkillSchema extends ScenarioEntitySchema
{
    String getTitle();

    boolean isTitleChanged();
}
