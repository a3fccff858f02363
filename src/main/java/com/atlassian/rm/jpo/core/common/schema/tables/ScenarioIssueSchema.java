/*
 * Columns of a scenario's change to one issue: each value sits beside a changed flag, so an
 * unchanged value can be told from one set to null. The resources, labels, distribution, original
 * distribution and components flags have no value column here; their values are rows of the
 * matching value tables, which carry the same scenario and item key.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ScenarioIssueSchema extends ScenarioEntitySchema
{
    String getTitle();

    boolean isTitleChanged();

    String getDescription();

    boolean isDescriptionChanged();

    Long getTimeEstimate();

    boolean isTimeEstimateChanged();

    Double getStoryPointsEstimate();

    boolean isStoryPointsEstimateChanged();

    String getTeamKey();

    boolean isTeamIdChanged();

    String getParentId();

    boolean isParentIdChanged();

    String getVersionId();

    boolean isVersionIdChanged();

    Long getProjectId();

    boolean isProjectIdChanged();

    Long getTypeId();

    boolean isTypeIdChanged();

    String getStatusId();

    boolean isStatusIdChanged();

    Boolean getLaterRelease();

    boolean isLaterReleaseChanged();

    boolean isResourcesChanged();

    boolean isLabelsChanged();

    boolean isDistributionChanged();

    boolean isOriginalDistributionChanged();

    boolean isComponentsChanged();

    String getThemeId();

    boolean isThemeIdChanged();

    String getSprintId();

    boolean isSprintIdChanged();

    Long getEarliestStart();

    boolean isEarliestStartChanged();

    Long getOrigTimeEstimate();

    boolean isOrigTimeEstimateChanged();

    Double getOrigStoryPointsEstimate();

    boolean isOrigStoryPointsEstimateChanged();

    Long getBaselineEarliestStart();

    boolean isBaselineEarliestStartChanged();

    Long getBaselineEnd();

    boolean isBaselineEndChanged();

    Long getDueDate();

    boolean isDueDateChanged();

    /**
     * The creation time has no changed flag, unlike every other value here.
     */
    Long getCreated();

    String getAssigneeId();

    boolean isAssigneeIdChanged();

    String getPriorityId();

    boolean isPriorityIdChanged();
}
