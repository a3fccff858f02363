/*
 * Scenario row for a cross-project version: name, start, end and delta, each with a changed flag.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ScenarioXProjectVersionSchema extends ScenarioEntitySchema
{
    String getName();

    boolean isNameChanged();

    Long getStartDate();

    boolean isStartDateChanged();

    Long getEndDate();

    boolean isEndDateChanged();

    Long getDelta();

    boolean isDeltaChanged();
}
