/*
 * Scenario row for a version of a project, with title, description, start, end, delta and
 * cross-project version, each with a changed flag; the project id has none.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ScenarioVersionSchema extends ScenarioEntitySchema
{
    Long getProjectId();

    String getTitle();

    boolean isTitleChanged();

    String getDescription();

    boolean isDescriptionChanged();

    Long getStartDate();

    boolean isStartDateChanged();

    Long getDelta();

    boolean isDeltaChanged();

    Long getEndDate();

    boolean isEndDateChanged();

    String getXProjectVersion();

    boolean isXProjectVersionChanged();
}
