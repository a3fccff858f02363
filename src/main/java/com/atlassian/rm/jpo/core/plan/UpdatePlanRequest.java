/*
 * Describes a partial update of a plan with a three-state value per setting. It is assembled
 * through the nested Builder and read through getters that return the stored Optionals as they
 * are. Every setting starts as Optional.empty, so a consumer sees untouched fields as absent. The
 * Builder writes into a single request object and build hands out that same object, so the request
 * is complete only once every setter call has been made.
 */
package com.atlassian.rm.jpo.core.plan;

import com.atlassian.rm.common.core.NullableField;
import com.atlassian.rm.jpo.core.plan.data.DependencyModeOption;
import com.atlassian.rm.jpo.core.plan.data.HierarchyLevelToDefaultEstimateMap;
import com.atlassian.rm.jpo.core.plan.data.IssueInferredDateSelection;
import com.atlassian.rm.jpo.core.plan.data.PlanningUnit;
import com.atlassian.rm.jpo.core.plan.data.PortfolioPlanVersion;
import com.atlassian.rm.jpo.core.plan.data.SchedulingVerbosity;
import com.atlassian.rm.jpo.core.plan.data.UnestimatedIssuesOption;
import com.atlassian.rm.jpo.core.plan.data.WeekdayConfiguration;
import com.atlassian.rm.jpo.core.scheduling.jobs.OnDemandPlanConfiguration;

import java.util.Optional;
import java.util.TimeZone;

/**
 * A change to a plan: an absent field is left as it is, a present one is set, and an empty NullableField clears it.
 */
public final class UpdatePlanRequest
{
    /**
     * Primitive, so a request built without setId carries plan id 0.
     */
    private long id;
    /**
     * For example, Optional.of with a NullableField holding "Roadmap" sets the title to Roadmap.
     */
    private Optional<NullableField<String>> title = Optional.empty();
    /**
     * Unlike most settings, planningUnit and hierarchyLevelToDefaultEstimateMap are plain
     * Optionals with no NullableField inside. They can be set or left alone, but there is no way
     * to express clearing them.
     */
    private Optional<PlanningUnit> planningUnit = Optional.empty();
    /**
     * This field and most of those below have no Builder setter. In any request built here they
     * stay Optional.empty, and the plan's values are left as they are.
     */
    private Optional<NullableField<Integer>> heuristicThreshold = Optional.empty();
    private Optional<NullableField<Integer>> globalSprintLength = Optional.empty();
    private Optional<NullableField<Double>> defaultTeamWeeklyCapacity = Optional.empty();
    private Optional<NullableField<Double>> globalDefaultVelocity = Optional.empty();
    private Optional<HierarchyLevelToDefaultEstimateMap> hierarchyLevelToDefaultEstimateMap = Optional.empty();
    private Optional<NullableField<Boolean>> hasSprintConstraint = Optional.empty();
    private Optional<NullableField<Boolean>> syncStartEnabled = Optional.empty();
    private Optional<NullableField<Boolean>> strictStageDivision = Optional.empty();
    private Optional<NullableField<Boolean>> multiScenarioEnabled = Optional.empty();
    private Optional<NullableField<Long>> minLoadUnstrEpics = Optional.empty();
    private Optional<NullableField<Long>> maxResourcesPerStory = Optional.empty();
    private Optional<NullableField<Long>> assigneeSchedulingLevel = Optional.empty();
    private Optional<NullableField<SchedulingVerbosity>> schedulingVerbosity = Optional.empty();
    private Optional<NullableField<Double>> hoursPerDay = Optional.empty();
    private Optional<NullableField<WeekdayConfiguration>> weekdayConfiguration = Optional.empty();
    private Optional<NullableField<Boolean>> commitIssueAssignee = Optional.empty();
    private Optional<NullableField<UnestimatedIssuesOption>> unestimatedIssuesOption = Optional.empty();
    private Optional<NullableField<DependencyModeOption>> dependencyModeOption = Optional.empty();
    private Optional<NullableField<TimeZone>> timeZone = Optional.empty();
    /**
     * Settable through the Builder. A present Optional holding an empty NullableField clears the
     * plan's program.
     */
    private Optional<NullableField<Long>> programId = Optional.empty();
    private Optional<NullableField<Long>> schedulingStartCustomField = Optional.empty();
    private Optional<NullableField<Long>> schedulingEndCustomField = Optional.empty();
    private Optional<NullableField<PortfolioPlanVersion>> portfolioPlanVersion = Optional.empty();
    private Optional<NullableField<Integer>> includeCompletedIssuesFor = Optional.empty();
    private Optional<NullableField<OnDemandPlanConfiguration>> calculationConfiguration = Optional.empty();
    private Optional<NullableField<IssueInferredDateSelection>> issueInferredDateSelection = Optional.empty();
    private Optional<NullableField<Boolean>> rankAgainstStories = Optional.empty();
    private Optional<NullableField<String>> baselineStartFieldId = Optional.empty();
    private Optional<NullableField<String>> baselineEndFieldId = Optional.empty();

    /**
     * Private, so requests are only created through the Builder.
     */
    private UpdatePlanRequest()
    {
    }

    public long getId()
    {
        return id;
    }

    /**
     * Returns the stored Optional itself. It is never null unless a Builder setter was passed
     * null.
     */
    public Optional<NullableField<String>> getTitle()
    {
        return title;
    }

    public Optional<PlanningUnit> getPlanningUnit()
    {
        return planningUnit;
    }

    public Optional<NullableField<Integer>> getHeuristicThreshold()
    {
        return heuristicThreshold;
    }

    public Optional<NullableField<Integer>> getGlobalSprintLength()
    {
        return globalSprintLength;
    }

    public Optional<NullableField<Double>> getDefaultTeamWeeklyCapacity()
    {
        return defaultTeamWeeklyCapacity;
    }

    public Optional<NullableField<Double>> getGlobalDefaultVelocity()
    {
        return globalDefaultVelocity;
    }

    public Optional<HierarchyLevelToDefaultEstimateMap> getHierarchyLevelToDefaultEstimateMap()
    {
        return hierarchyLevelToDefaultEstimateMap;
    }

    public Optional<NullableField<Boolean>> getHasSprintConstraint()
    {
        return hasSprintConstraint;
    }

    public Optional<NullableField<Boolean>> getSyncStartEnabled()
    {
        return syncStartEnabled;
    }

    public Optional<NullableField<Boolean>> getStrictStageDivision()
    {
        return strictStageDivision;
    }

    public Optional<NullableField<Boolean>> getMultiScenarioEnabled()
    {
        return multiScenarioEnabled;
    }

    public Optional<NullableField<Long>> getMinLoadUnstrEpics()
    {
        return minLoadUnstrEpics;
    }

    public Optional<NullableField<Long>> getMaxResourcesPerStory()
    {
        return maxResourcesPerStory;
    }

    public Optional<NullableField<Long>> getAssigneeSchedulingLevel()
    {
        return assigneeSchedulingLevel;
    }

    public Optional<NullableField<SchedulingVerbosity>> getSchedulingVerbosity()
    {
        return schedulingVerbosity;
    }

    public Optional<NullableField<Double>> getHoursPerDay()
    {
        return hoursPerDay;
    }

    public Optional<NullableField<WeekdayConfiguration>> getWeekdayConfiguration()
    {
        return weekdayConfiguration;
    }

    public Optional<NullableField<Boolean>> getCommitIssueAssignee()
    {
        return commitIssueAssignee;
    }

    public Optional<NullableField<UnestimatedIssuesOption>> getUnestimatedIssuesOption()
    {
        return unestimatedIssuesOption;
    }

    public Optional<NullableField<DependencyModeOption>> getDependencyModeOption()
    {
        return dependencyModeOption;
    }

    /**
     * Carried as a TimeZone object rather than an id; an empty NullableField clears the plan's
     * zone.
     */
    public Optional<NullableField<TimeZone>> getTimeZone()
    {
        return timeZone;
    }

    public Optional<NullableField<Long>> getProgramId()
    {
        return programId;
    }

    public Optional<NullableField<Long>> getSchedulingStartCustomField()
    {
        return schedulingStartCustomField;
    }

    public Optional<NullableField<Long>> getSchedulingEndCustomField()
    {
        return schedulingEndCustomField;
    }

    public Optional<NullableField<PortfolioPlanVersion>> getPortfolioPlanVersion()
    {
        return portfolioPlanVersion;
    }

    public Optional<NullableField<Integer>> getIncludeCompletedIssuesFor()
    {
        return includeCompletedIssuesFor;
    }

    public Optional<NullableField<OnDemandPlanConfiguration>> getCalculationConfiguration()
    {
        return calculationConfiguration;
    }

    public Optional<NullableField<IssueInferredDateSelection>> getIssueInferredDateSelection()
    {
        return issueInferredDateSelection;
    }

    public Optional<NullableField<Boolean>> getRankAgainstStories()
    {
        return rankAgainstStories;
    }

    public Optional<NullableField<String>> getBaselineStartFieldId()
    {
        return baselineStartFieldId;
    }

    public Optional<NullableField<String>> getBaselineEndFieldId()
    {
        return baselineEndFieldId;
    }

    /**
     * Covers id, title, multiScenarioEnabled, programId and the two baseline field ids. Settings
     * without a setter here cannot be changed through a built request.
     */
    public static class Builder
    {
        /**
         * Created along with the Builder and shared by every setter, so each call mutates this one
         * request.
         */
        private final UpdatePlanRequest request = new UpdatePlanRequest();

        /**
         * Any long is accepted, including 0 and negatives; nothing here checks that the plan
         * exists.
         */
        public Builder setId(final long id)
        {
            request.id = id;
            return this;
        }

        /**
         * Passing Optional.empty resets the title to unchanged, which lets a caller undo an
         * earlier setTitle on the same Builder.
         */
        public Builder setTitle(final Optional<NullableField<String>> title)
        {
            request.title = title;
            return this;
        }

        /**
         * A NullableField holding false asks for multiple scenarios to be turned off, while an
         * empty NullableField clears the setting.
         */
        public Builder setMultiScenarioEnabled(final Optional<NullableField<Boolean>> multiScenarioEnabled)
        {
            request.multiScenarioEnabled = multiScenarioEnabled;
            return this;
        }

        public Builder setProgramId(final Optional<NullableField<Long>> programId)
        {
            request.programId = programId;
            return this;
        }

        /**
         * Stored as given: a field id string whose NullableField may be empty to clear the plan's
         * baseline start field.
         */
        public Builder setBaselineStartFieldId(final Optional<NullableField<String>> baselineStartFieldId)
        {
            request.baselineStartFieldId = baselineStartFieldId;
            return this;
        }

        public Builder setBaselineEndFieldId(final Optional<NullableField<String>> baselineEndFieldId)
        {
            request.baselineEndFieldId = baselineEndFieldId;
            return this;
        }

        /**
         * Returns the same instance every time, without copying. A setter called after build
         * therefore also changes requests already handed out, and two builds give one shared
         * object.
         */
        public UpdatePlanRequest build()
        {
            return request;
        }
    }
}
