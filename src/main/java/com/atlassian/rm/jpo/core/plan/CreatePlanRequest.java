/*
 * Holds every setting of a plan to be created. CreatePlanRequestBuilder fills it through
 * package-private fields, and after that it is only read through getters. Settings a caller may
 * leave out are Optionals that start empty, the collections start empty, and the planning unit
 * starts null. No checks happen here, only in the builder's build(). The getters return the stored
 * objects themselves, so a caller that changes a returned list, set or map changes the request.
 */
package com.atlassian.rm.jpo.core.plan;

import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;
import com.atlassian.rm.jpo.core.permissions.data.PermissionAssignment;
import com.atlassian.rm.jpo.core.plan.data.ConfigurableField;
import com.atlassian.rm.jpo.core.plan.data.DependencyModeOption;
import com.atlassian.rm.jpo.core.plan.data.HierarchyLevelToDefaultEstimateMap;
import com.atlassian.rm.jpo.core.plan.data.IssueInferredDateSelection;
import com.atlassian.rm.jpo.core.plan.data.PlanningUnit;
import com.atlassian.rm.jpo.core.plan.data.PortfolioPlanVersion;
import com.atlassian.rm.jpo.core.plan.data.SchedulingVerbosity;
import com.atlassian.rm.jpo.core.plan.data.UnestimatedIssuesOption;
import com.atlassian.rm.jpo.core.plan.data.WeekdayConfiguration;
import com.atlassian.rm.jpo.core.planteam.data.CreatePlanTeamRequest;
import com.atlassian.rm.jpo.core.scheduling.jobs.OnDemandPlanConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * What a new plan is made of; built and checked by CreatePlanRequestBuilder.
 */
public final class CreatePlanRequest
{
    /**
     * The fields are package-private and not final so the builder in this package can write them
     * directly; code elsewhere can only read them through the getters.
     */
    Optional<String> title = Optional.empty();
    /**
     * The only setting that is neither an Optional nor given a starting value, so it stays null
     * until the builder sets it.
     */
    PlanningUnit planningUnit;
    Optional<Integer> heuristicThreshold = Optional.empty();
    Optional<Integer> globalSprintLength = Optional.empty();
    Optional<Double> defaultTeamWeeklyCapacity = Optional.empty();
    Optional<Double> globalDefaultVelocity = Optional.empty();
    /**
     * Starts as a fresh empty map object rather than an Optional, so readers get a non-null map
     * unless a null one is set through the builder.
     */
    HierarchyLevelToDefaultEstimateMap hierarchyLevelToDefaultEstimateMap = new HierarchyLevelToDefaultEstimateMap();
    Optional<Boolean> hasSprintConstraint = Optional.empty();
    Optional<Boolean> syncStartEnabled = Optional.empty();
    Optional<Boolean> strictStageDivision = Optional.empty();
    Optional<Boolean> multiScenarioEnabled = Optional.empty();
    Optional<Long> minLoadUnstrEpics = Optional.empty();
    Optional<Long> maxResourcesPerStory = Optional.empty();
    Optional<Long> assigneeSchedulingLevel = Optional.empty();
    Optional<SchedulingVerbosity> schedulingVerbosity = Optional.empty();
    Optional<Double> hoursPerDay = Optional.empty();
    Optional<WeekdayConfiguration> weekdayConfiguration = Optional.empty();
    Optional<Boolean> commitIssueAssignee = Optional.empty();
    Optional<UnestimatedIssuesOption> unestimatedIssuesOption = Optional.empty();
    Optional<DependencyModeOption> dependencyModeOption = Optional.empty();
    /**
     * Kept as the time zone's id text rather than a TimeZone object; the builder converts it on
     * the way in.
     */
    Optional<String> timeZoneId = Optional.empty();
    Optional<Long> programId = Optional.empty();
    Optional<String> creatorId = Optional.empty();
    Optional<PortfolioPlanVersion> portfolioPlanVersion = Optional.empty();
    Optional<Integer> includeCompletedIssuesFor = Optional.empty();
    Optional<OnDemandPlanConfiguration> calculationConfiguration = Optional.empty();
    Optional<IssueInferredDateSelection> issueInferredDateSelection = Optional.empty();
    Optional<ConfigurableField> baselineStartField = Optional.empty();
    Optional<ConfigurableField> baselineEndField = Optional.empty();
    /**
     * Keyed by a reference chosen by the caller, which plan team requests use to name their
     * source; it starts empty and is replaced as a whole by the builder.
     */
    Map<Long, IssueSourceDescription> issueSourceDescriptions = new HashMap<>();
    /**
     * Empty when no team requests were given, which is kept apart from a present but empty list.
     */
    Optional<List<CreatePlanTeamRequest>> createPlanTeamRequests = Optional.empty();
    /**
     * A plain boolean, false unless the builder sets it.
     */
    boolean autoGenerateTeams;
    /**
     * Versions are a set, so a repeated id counts once.
     */
    Set<Long> excludedVersions = new HashSet<>();
    /**
     * Issues are a list, so their order and any repeats are kept as given.
     */
    List<Long> excludedIssues = new ArrayList<>();
    /**
     * Unlike excludedVersions, these three are Optional, so a reader can tell a set that was never
     * given from an empty one.
     */
    Optional<Set<Long>> excludedIssueTypes = Optional.empty();
    Optional<Set<Long>> excludedStatuses = Optional.empty();
    Optional<Set<Long>> excludedStatusCategories = Optional.empty();
    /**
     * The permission assignments to give the new plan; build() does not look at them.
     */
    Optional<List<PermissionAssignment>> permissions = Optional.empty();

    /**
     * The constructor is package-private, so requests are created only from this package, as
     * CreatePlanRequestBuilder does.
     */
    CreatePlanRequest()
    {
    }

    public Optional<String> getTitle()
    {
        return title;
    }

    public PlanningUnit getPlanningUnit()
    {
        return planningUnit;
    }

    public Optional<Integer> getHeuristicThreshold()
    {
        return heuristicThreshold;
    }

    public Optional<Integer> getGlobalSprintLength()
    {
        return globalSprintLength;
    }

    public Optional<Double> getDefaultTeamWeeklyCapacity()
    {
        return defaultTeamWeeklyCapacity;
    }

    public Optional<Double> getGlobalDefaultVelocity()
    {
        return globalDefaultVelocity;
    }

    public HierarchyLevelToDefaultEstimateMap getHierarchyLevelToDefaultEstimateMap()
    {
        return hierarchyLevelToDefaultEstimateMap;
    }

    public Optional<Boolean> getHasSprintConstraint()
    {
        return hasSprintConstraint;
    }

    public Optional<Boolean> getSyncStartEnabled()
    {
        return syncStartEnabled;
    }

    public Optional<Boolean> getStrictStageDivision()
    {
        return strictStageDivision;
    }

    public Optional<Boolean> getMultiScenarioEnabled()
    {
        return multiScenarioEnabled;
    }

    public Optional<Long> getMinLoadUnstrEpics()
    {
        return minLoadUnstrEpics;
    }

    public Optional<Long> getMaxResourcesPerStory()
    {
        return maxResourcesPerStory;
    }

    public Optional<Long> getAssigneeSchedulingLevel()
    {
        return assigneeSchedulingLevel;
    }

    public Optional<SchedulingVerbosity> getSchedulingVerbosity()
    {
        return schedulingVerbosity;
    }

    public Optional<Double> getHoursPerDay()
    {
        return hoursPerDay;
    }

    public Optional<WeekdayConfiguration> getWeekdayConfiguration()
    {
        return weekdayConfiguration;
    }

    public Optional<Boolean> getCommitIssueAssignee()
    {
        return commitIssueAssignee;
    }

    public Optional<UnestimatedIssuesOption> getUnestimatedIssuesOption()
    {
        return unestimatedIssuesOption;
    }

    public Optional<DependencyModeOption> getDependencyModeOption()
    {
        return dependencyModeOption;
    }

    public Optional<String> getTimeZoneId()
    {
        return timeZoneId;
    }

    public Optional<Long> getProgramId()
    {
        return programId;
    }

    public Optional<String> getCreatorId()
    {
        return creatorId;
    }

    public Optional<PortfolioPlanVersion> getPortfolioPlanVersion()
    {
        return portfolioPlanVersion;
    }

    public Optional<Integer> getIncludeCompletedIssuesFor()
    {
        return includeCompletedIssuesFor;
    }

    public Optional<OnDemandPlanConfiguration> getCalculationConfiguration()
    {
        return calculationConfiguration;
    }

    public Optional<IssueInferredDateSelection> getIssueInferredDateSelection()
    {
        return issueInferredDateSelection;
    }

    public Optional<ConfigurableField> getBaselineStartField()
    {
        return baselineStartField;
    }

    public Optional<ConfigurableField> getBaselineEndField()
    {
        return baselineEndField;
    }

    /**
     * The issue sources by a reference of the caller's, which plan team requests use to name their source.
     */
    public Map<Long, IssueSourceDescription> getIssueSourceDescriptions()
    {
        return issueSourceDescriptions;
    }

    public Optional<List<CreatePlanTeamRequest>> getCreatePlanTeamRequests()
    {
        return createPlanTeamRequests;
    }

    public boolean isAutoGenerateTeams()
    {
        return autoGenerateTeams;
    }

    public Set<Long> getExcludedVersions()
    {
        return excludedVersions;
    }

    public List<Long> getExcludedIssues()
    {
        return excludedIssues;
    }

    public Optional<Set<Long>> getExcludedIssueTypes()
    {
        return excludedIssueTypes;
    }

    public Optional<Set<Long>> getExcludedStatuses()
    {
        return excludedStatuses;
    }

    public Optional<Set<Long>> getExcludedStatusCategories()
    {
        return excludedStatusCategories;
    }

    public Optional<List<PermissionAssignment>> getPermissions()
    {
        return permissions;
    }
}
