/*
 * Columns of the plan table, one getter per column: its title and planning unit, scheduling and
 * capacity defaults, on/off settings, dependency and time zone settings, its program and creator,
 * baseline and scheduling field ids, and when it was created.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A plan. The flags are stored as 0 or 1 (null: not set).
 */
public interface PlanSchema
{
    String getTitle();

    Integer getPlanningUnit();

    Integer getHeuristicThreshold();

    Integer getGlobalSprintLength();

    Double getDefaultTeamWeeklyCapacity();

    Double getGlobalDefaultVelocity();

    String getHierarchyLevelToDefaultEstimateMap();

    Integer getHasSprintConstraint();

    Integer getSyncStartEnabled();

    Integer getStrictStageDivision();

    Integer getMultiScenarioEnabled();

    Long getMinLoadUnstrEpics();

    Long getMaxResourcesPerStory();

    Long getAssigneeSchedulingLevel();

    Integer getSchedulingVerbosity();

    Double getHoursPerDay();

    Integer getWeekdayConfiguration();

    Integer getCommitIssueAssignee();

    Integer getUnestimatedIssuesOption();

    Integer getDependencyMode();

    String getTimeZone();

    Long getProgramId();

    String getCreatorId();

    Integer getPortfolioPlanVersion();

    Long getCreatedTimestamp();

    Integer getIncludeCompletedIssuesFor();

    Integer getIssueInferredDateSelection();

    Integer getIgnoreSprints();

    Integer getIgnoreTeams();

    Integer getIgnoreReleases();

    String getBaselineStartFieldId();

    String getBaselineEndFieldId();

    /**
     * These two field ids are Long values, unlike the String baseline field ids just above.
     */
    Long getSchedulingStartCustomField();

    Long getSchedulingEndCustomField();

    /**
     * The one flag held as a Boolean rather than an Integer, so the 0-or-1 rule above does not
     * apply to it.
     */
    Boolean getRankAgainstStories();
}
