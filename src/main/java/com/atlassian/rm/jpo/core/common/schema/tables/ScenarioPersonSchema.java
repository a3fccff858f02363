/*
 * Scenario row for a person, with a title and its changed flag.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ScenarioPersonSchema extends ScenarioEntitySchema
{
    String getTitle();

    boolean isTitleChanged();
}
