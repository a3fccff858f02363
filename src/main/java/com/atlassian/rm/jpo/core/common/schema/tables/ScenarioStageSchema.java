/*
 * Scenario row for a stage, with title and colour, each flagged when changed.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ScenarioStageSchema extends ScenarioEntitySchema
{
    String getTitle();

    boolean isTitleChanged();

    String getColor();

    boolean isColorChanged();
}
