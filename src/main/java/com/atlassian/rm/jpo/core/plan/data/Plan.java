/*
 * Declares the read side of a plan's settings, most of them Optional, plus setters for the creator
 * and the two baseline fields. Option values come back as this package's enums, the default
 * estimates per level as a map, and the working days as a WeekdayConfiguration.
 */
package com.atlassian.rm.jpo.core.plan.data;

import com.atlassian.rm.common.core.IdentifiableObject;
import com.atlassian.rm.jpo.core.scheduling.jobs.OnDemandPlanConfiguration;

import java.util.Optional;
import java.util.TimeZone;

/**
 * A plan's own settings, without the rows that hang off it (see DeepPlan).
 */
public interface Plan extends IdentifiableObject
{
    long getId();

    Optional<String> getTitle();

    /**
     * Not Optional, unlike most settings here; PlanningUnit.parse throws for an unknown id rather
     * than giving an empty result.
     */
    PlanningUnit getPlanningUnit();

    Optional<Integer> getHeuristicThreshold();

    Optional<Integer> getGlobalSprintLength();

    Optional<Double> getDefaultTeamWeeklyCapacity();

    Optional<Double> getGlobalDefaultVelocity();

    /**
     * Also not Optional; GsonHierarchyLevelToDefaultEstimateMap turns a missing JSON value into an
     * empty map.
     */
    HierarchyLevelToDefaultEstimateMap getHierarchyLevelToDefaultEstimateMap();

    Optional<Boolean> getHasSprintConstraint();

    Optional<Boolean> getSyncStartEnabled();

    Optional<Boolean> getStrictStageDivision();

    Optional<Boolean> getMultiScenarioEnabled();

    Optional<Long> getMinLoadUnstrEpics();

    Optional<Long> getMaxResourcesPerStory();

    Optional<Long> getAssigneeSchedulingLevel();

    Optional<SchedulingVerbosity> getSchedulingVerbosity();

    Optional<Double> getHoursPerDay();

    Optional<WeekdayConfiguration> getWeekdayConfiguration();

    Optional<Boolean> getCommitIssueAssignee();

    Optional<UnestimatedIssuesOption> getUnestimatedIssuesOption();

    Optional<Long> getSchedulingStartCustomField();

    Optional<Long> getSchedulingEndCustomField();

    Optional<DependencyModeOption> getDependencyModeOption();

    Optional<TimeZone> getTimeZone();

    Optional<Long> getProgramId();

    Optional<String> getCreatorId();

    /**
     * One of only three setters, with the two baseline fields, so a Plan is otherwise read-only
     * through this interface.
     */
    void setCreatorId(String creatorId);

    Optional<PortfolioPlanVersion> getPortfolioPlanVersion();

    Optional<Integer> getIncludeCompletedIssuesFor();

    Optional<OnDemandPlanConfiguration> getCalculationConfiguration();

    Optional<IssueInferredDateSelection> getIssueInferredDateSelection();

    Optional<Boolean> getRankAgainstStories();

    Optional<ConfigurableField> getBaselineStartField();

    void setBaselineStartField(ConfigurableField baselineStartField);

    Optional<ConfigurableField> getBaselineEndField();

    void setBaselineEndField(ConfigurableField baselineEndField);

    Optional<Long> getCreatedTimestamp();
}
