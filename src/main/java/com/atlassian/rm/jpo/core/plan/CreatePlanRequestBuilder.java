/*
 * Fills one CreatePlanRequest through chained setters and returns it from build() after checking
 * value ranges. Each setter writes straight into a package-private field of the request and
 * returns this. Setters may be called in any order, and a later call replaces an earlier value.
 * Nothing is checked until build(). build() returns the very request the setters wrote to, so
 * setter calls made after build() change a request already handed out.
 */
package com.atlassian.rm.jpo.core.plan;

import com.atlassian.rm.common.basics.validation.DataValidationException;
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

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;

import static com.atlassian.rm.common.basics.validation.Validation.notNull;
import static com.atlassian.rm.common.basics.validation.Validation.Numbers.greaterThanOrEqual;
import static com.atlassian.rm.common.basics.validation.Validation.Numbers.notNegative;
import static com.atlassian.rm.common.basics.validation.Validation.Numbers.positive;
import static com.atlassian.rm.common.core.JiraValidation.checkJiraTitle;

public final class CreatePlanRequestBuilder
{
    /**
     * The single request every setter writes to; it is created with the builder and never
     * replaced.
     */
    private final CreatePlanRequest request = new CreatePlanRequest();

    /**
     * The constructor is private, so builder() is the only way to get an instance.
     */
    private CreatePlanRequestBuilder()
    {
    }

    public static CreatePlanRequestBuilder builder()
    {
        return new CreatePlanRequestBuilder();
    }

    /**
     * Not checked here; build() passes the title, or null when absent, to checkJiraTitle.
     */
    public CreatePlanRequestBuilder setTitle(final Optional<String> title)
    {
        request.title = title;
        return this;
    }

    /**
     * The one setting build() requires to be non-null.
     */
    public CreatePlanRequestBuilder setPlanningUnit(final PlanningUnit planningUnit)
    {
        request.planningUnit = planningUnit;
        return this;
    }

    public CreatePlanRequestBuilder setHeuristicThreshold(final Optional<Integer> heuristicThreshold)
    {
        request.heuristicThreshold = heuristicThreshold;
        return this;
    }

    public CreatePlanRequestBuilder setGlobalSprintLength(final Optional<Integer> globalSprintLength)
    {
        request.globalSprintLength = globalSprintLength;
        return this;
    }

    public CreatePlanRequestBuilder setDefaultTeamWeeklyCapacity(final Optional<Double> defaultTeamWeeklyCapacity)
    {
        request.defaultTeamWeeklyCapacity = defaultTeamWeeklyCapacity;
        return this;
    }

    public CreatePlanRequestBuilder setGlobalDefaultVelocity(final Optional<Double> globalDefaultVelocity)
    {
        request.globalDefaultVelocity = globalDefaultVelocity;
        return this;
    }

    /**
     * Replaces the empty map the request started with; build() does not check this value.
     */
    public CreatePlanRequestBuilder setHierarchyLevelToDefaultEstimateMap(final HierarchyLevelToDefaultEstimateMap hierarchyLevelToDefaultEstimateMap)
    {
        request.hierarchyLevelToDefaultEstimateMap = hierarchyLevelToDefaultEstimateMap;
        return this;
    }

    public CreatePlanRequestBuilder setHasSprintConstraint(final Optional<Boolean> hasSprintConstraint)
    {
        request.hasSprintConstraint = hasSprintConstraint;
        return this;
    }

    public CreatePlanRequestBuilder setSyncStartEnabled(final Optional<Boolean> syncStartEnabled)
    {
        request.syncStartEnabled = syncStartEnabled;
        return this;
    }

    public CreatePlanRequestBuilder setStrictStageDivision(final Optional<Boolean> strictStageDivision)
    {
        request.strictStageDivision = strictStageDivision;
        return this;
    }

    public CreatePlanRequestBuilder setMultiScenarioEnabled(final Optional<Boolean> multiScenarioEnabled)
    {
        request.multiScenarioEnabled = multiScenarioEnabled;
        return this;
    }

    public CreatePlanRequestBuilder setMinLoadUnstrEpics(final Optional<Long> minLoadUnstrEpics)
    {
        request.minLoadUnstrEpics = minLoadUnstrEpics;
        return this;
    }

    public CreatePlanRequestBuilder setMaxResourcesPerStory(final Optional<Long> maxResourcesPerStory)
    {
        request.maxResourcesPerStory = maxResourcesPerStory;
        return this;
    }

    public CreatePlanRequestBuilder setAssingeeSchedulingLevel(final Optional<Long> assigneeSchedulingLevel)
    {
        request.assigneeSchedulingLevel = assigneeSchedulingLevel;
        return this;
    }

    public CreatePlanRequestBuilder setSchedulingVerbosity(final Optional<SchedulingVerbosity> schedulingVerbosity)
    {
        request.schedulingVerbosity = schedulingVerbosity;
        return this;
    }

    public CreatePlanRequestBuilder setHoursPerDay(final Optional<Double> hoursPerDay)
    {
        request.hoursPerDay = hoursPerDay;
        return this;
    }

    public CreatePlanRequestBuilder setWeekdayConfiguration(final Optional<WeekdayConfiguration> weekdayConfiguration)
    {
        request.weekdayConfiguration = weekdayConfiguration;
        return this;
    }

    public CreatePlanRequestBuilder setCommitIssueAssignee(final Optional<Boolean> commitIssueAssignee)
    {
        request.commitIssueAssignee = commitIssueAssignee;
        return this;
    }

    public CreatePlanRequestBuilder setUnestimatedIssuesOption(final Optional<UnestimatedIssuesOption> unestimatedIssuesOption)
    {
        request.unestimatedIssuesOption = unestimatedIssuesOption;
        return this;
    }

    public CreatePlanRequestBuilder setDependencyMode(final Optional<DependencyModeOption> dependencyMode)
    {
        request.dependencyModeOption = dependencyMode;
        return this;
    }

    public CreatePlanRequestBuilder setTimeZone(final Optional<TimeZone> timeZone)
    {
        // Only the zone's id text is kept, and an empty Optional stays empty; for example, a
        // TimeZone for "Europe/Paris" is stored as "Europe/Paris".
        request.timeZoneId = timeZone.map(TimeZone::getID);
        return this;
    }

    public CreatePlanRequestBuilder setProgramId(final Optional<Long> programId)
    {
        request.programId = programId;
        return this;
    }

    public CreatePlanRequestBuilder setCreatorId(final Optional<String> creatorId)
    {
        request.creatorId = creatorId;
        return this;
    }

    public CreatePlanRequestBuilder setPortfolioPlanVersion(final Optional<PortfolioPlanVersion> portfolioPlanVersion)
    {
        request.portfolioPlanVersion = portfolioPlanVersion;
        return this;
    }

    public CreatePlanRequestBuilder setIncludeCompletedIssuesFor(final Optional<Integer> includeCompletedIssuesFor)
    {
        request.includeCompletedIssuesFor = includeCompletedIssuesFor;
        return this;
    }

    public CreatePlanRequestBuilder setCalculationConfiguration(final Optional<OnDemandPlanConfiguration> calculationConfiguration)
    {
        request.calculationConfiguration = calculationConfiguration;
        return this;
    }

    public CreatePlanRequestBuilder setIssueInferredDateSelection(final Optional<IssueInferredDateSelection> issueInferredDateSelection)
    {
        request.issueInferredDateSelection = issueInferredDateSelection;
        return this;
    }

    public CreatePlanRequestBuilder setBaselineStartField(final Optional<ConfigurableField> baselineStartField)
    {
        request.baselineStartField = baselineStartField;
        return this;
    }

    public CreatePlanRequestBuilder setBaselineEndField(final Optional<ConfigurableField> baselineEndField)
    {
        request.baselineEndField = baselineEndField;
        return this;
    }

    public CreatePlanRequestBuilder setPermissions(final Optional<List<PermissionAssignment>> permissions)
    {
        request.permissions = permissions;
        return this;
    }

    /**
     * The map passed in becomes the request's map without copying, so later changes the caller
     * makes to it show in the request.
     */
    public CreatePlanRequestBuilder setSourceDescriptions(final Map<Long, IssueSourceDescription> sourceDescriptions)
    {
        request.issueSourceDescriptions = sourceDescriptions;
        return this;
    }

    public CreatePlanRequestBuilder setPlanTeamRequests(final Optional<List<CreatePlanTeamRequest>> planTeamRequests)
    {
        request.createPlanTeamRequests = planTeamRequests;
        return this;
    }

    public CreatePlanRequestBuilder setAutoGenerateTeams(final boolean autoGenerateTeams)
    {
        request.autoGenerateTeams = autoGenerateTeams;
        return this;
    }

    /**
     * Like the source map, this set and the list below are stored as given and not copied.
     */
    public CreatePlanRequestBuilder setExcludedVersions(final Set<Long> excludedVersions)
    {
        request.excludedVersions = excludedVersions;
        return this;
    }

    public CreatePlanRequestBuilder setExcludedIssues(final List<Long> excludedIssues)
    {
        request.excludedIssues = excludedIssues;
        return this;
    }

    public CreatePlanRequestBuilder setExcludedIssueTypes(final Optional<Set<Long>> excludedIssueTypes)
    {
        request.excludedIssueTypes = excludedIssueTypes;
        return this;
    }

    public CreatePlanRequestBuilder setExcludedStatuses(final Optional<Set<Long>> excludedStatuses)
    {
        request.excludedStatuses = excludedStatuses;
        return this;
    }

    public CreatePlanRequestBuilder setExcludedStatusCategories(final Optional<Set<Long>> excludedStatusCategories)
    {
        request.excludedStatusCategories = excludedStatusCategories;
        return this;
    }

    /**
     * Checks the values as a stored plan is checked (see DefaultPlan) and that every source is given.
     */
    public CreatePlanRequest build() throws DataValidationException
    {
        // The checks run in this order, and the request is returned only after all of them.
        notNull(request.planningUnit);
        // An absent title is passed as null, so checkJiraTitle decides whether a plan may have no
        // title.
        checkJiraTitle(request.title.orElse(null));
        // Checked with notNegative, so 0 is within range, unlike the values checked with positive.
        notNegative(request.heuristicThreshold);
        // Checked with positive, so a sprint length of 1 is within range and 0 is not.
        positive(request.globalSprintLength);
        notNegative(request.defaultTeamWeeklyCapacity);
        notNegative(request.globalDefaultVelocity);
        notNegative(request.minLoadUnstrEpics);
        // The Long level is compared with the bound -1.0, so -1 is within the bound and -2 is
        // below it.
        greaterThanOrEqual(request.assigneeSchedulingLevel, -1.0);
        // Checked with positive, so at least one resource per story.
        positive(request.maxResourcesPerStory);
        // Checked with positive, so a day of 0 hours is out of range.
        positive(request.hoursPerDay);
        notNegative(request.includeCompletedIssuesFor);
        // Each source description must carry a type and a value. The reference keys are not
        // checked, and an empty map passes with no work.
        for (final IssueSourceDescription source : request.issueSourceDescriptions.values())
        {
            notNull(source.getType());
            notNull(source.getValue());
        }
        // The same request object is returned on every call, not a copy.
        return request;
    }
}
