package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A scenario's change of a stage of the plan's work.
 */
public interface ScenarioStageSchema extends ScenarioEntitySchema
{
    String getTitle();

    boolean isTitleChanged();

    String getColor();

    boolean isColorChanged();
}
