/*
 * Scenario row for a team, holding the same settings as the plan team columns, each with a changed
 * flag so an unchanged setting can be told apart from one set to null.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ScenarioTeamSchema extends ScenarioEntitySchema
{
    String getTitle();

    boolean isTitleChanged();

    String getAvatarUrl();

    boolean isAvatarUrlChanged();

    String getSchedulingMode();

    boolean isSchedulingModeChanged();

    Double getVelocity();

    boolean isVelocityChanged();

    Double getWeeklyHours();

    boolean isWeeklyHoursChanged();

    Long getIterationLength();

    boolean isIterationLengthChanged();

    Long getIssueSource();

    boolean isIssueSourceChanged();

    /**
     * The ids of the sprints the team leaves out, comma-separated.
     */
    String getExcludedSprints();

    boolean isExcludedSprintsChanged();

    String getCapacityMeasurement();

    boolean isCapacityMeasurementChanged();
}
