/*
 * Holds the settings of one plan and implements Plan, built either through the nested Builder or
 * by copying another Plan. Both routes end in the single private constructor. It wraps almost
 * every argument in notNull, turns zero or negative values of four numeric settings into empty
 * Optionals via handleStrictlyPositive, and then range-checks the raw inputs and the title,
 * declaring DataValidationException. After construction, only the creator id and the two baseline
 * fields can change, through setters that map null to empty. Every other field is final and read
 * through a getter that returns it directly.
 */
package com.atlassian.rm.jpo.core.plan.data;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.core.scheduling.jobs.OnDemandPlanConfiguration;

import java.util.Optional;
import java.util.TimeZone;

import static com.atlassian.rm.common.basics.validation.Validation.notNull;
import static com.atlassian.rm.common.basics.validation.Validation.Numbers.greaterThanOrEqual;
import static com.atlassian.rm.common.basics.validation.Validation.Numbers.notNegative;
import static com.atlassian.rm.common.basics.validation.Validation.Numbers.positive;
import static com.atlassian.rm.common.core.JiraValidation.checkJiraTitle;

/**
 * Optional-typed getters return the stored Optional itself, so an unset setting shows up as
 * Optional.empty(). planningUnit and the hierarchy map are plain references that go through
 * notNull in the constructor.
 */
public class DefaultPlan implements Plan
{
    /**
     * Primitive, so every instance carries an id value. The Builder keeps it as a boxed Long and
     * unboxes it when calling the constructor.
     */
    private final long id;

    private final Optional<String> title;

    private final PlanningUnit planningUnit;

    /**
     * Empty both when unset and when the supplied value was zero or negative, because the
     * constructor passes it through handleStrictlyPositive. The same holds for globalSprintLength,
     * defaultTeamWeeklyCapacity and maxResourcesPerStory.
     */
    private final Optional<Integer> heuristicThreshold;

    private final Optional<Integer> globalSprintLength;

    private final Optional<Double> defaultTeamWeeklyCapacity;

    private final Optional<Double> globalDefaultVelocity;

    private final HierarchyLevelToDefaultEstimateMap hierarchyLevelToDefaultEstimateMap;

    private final Optional<Boolean> hasSprintConstraint;

    private final Optional<Boolean> syncStartEnabled;

    private final Optional<Boolean> strictStageDivision;

    private final Optional<Boolean> multiScenarioEnabled;

    /**
     * Unlike the four normalized settings, a zero here is kept as a present value; the constructor
     * only runs notNegative on it.
     */
    private final Optional<Long> minLoadUnstrEpics;

    private final Optional<Long> maxResourcesPerStory;

    /**
     * Never emptied by handleStrictlyPositive, and checked with greaterThanOrEqual against -1.0
     * instead of notNegative, so its floor lies below zero.
     */
    private final Optional<Long> assigneeSchedulingLevel;

    private final Optional<SchedulingVerbosity> schedulingVerbosity;

    private final Optional<Double> hoursPerDay;

    private final Optional<WeekdayConfiguration> weekdayConfiguration;

    private final Optional<Boolean> commitIssueAssignee;

    private final Optional<UnestimatedIssuesOption> unestimatedIssuesOption;

    /**
     * This pair and createdTimestamp are stored exactly as passed, without the notNull call the
     * constructor applies to the other Optional fields.
     */
    private final Optional<Long> schedulingStartCustomField;

    private final Optional<Long> schedulingEndCustomField;

    private final Optional<DependencyModeOption> dependencyModeOption;

    private final Optional<TimeZone> timeZone;

    private final Optional<Long> programId;

    /**
     * Not final: setCreatorId can replace it after construction, so two reads of getCreatorId may
     * differ.
     */
    private Optional<String> creatorId;

    private final Optional<PortfolioPlanVersion> portfolioPlanVersion;

    private final Optional<Integer> includeCompletedIssuesFor;

    private final Optional<OnDemandPlanConfiguration> calculationConfiguration;

    private final Optional<IssueInferredDateSelection> issueInferredDateSelection;

    /**
     * Not final, like baselineEndField: both can be replaced after construction through their
     * setters.
     */
    private Optional<ConfigurableField> baselineStartField;

    private Optional<ConfigurableField> baselineEndField;

    private final Optional<Boolean> rankAgainstStories;

    private final Optional<Long> createdTimestamp;

    /**
     * Planning unit must never be absent.
     */
    private DefaultPlan(final long id,
                        final Optional<String> title,
                        final PlanningUnit planningUnit,
                        final Optional<Integer> heuristicThreshold,
                        final Optional<Integer> globalSprintLength,
                        final Optional<Double> defaultTeamWeeklyCapacity,
                        final Optional<Double> globalDefaultVelocity,
                        final HierarchyLevelToDefaultEstimateMap hierarchyLevelToDefaultEstimateMap,
                        final Optional<Boolean> hasSprintConstraint,
                        final Optional<Boolean> syncStartEnabled,
                        final Optional<Boolean> strictStageDivision,
                        final Optional<Long> minLoadUnstrEpics,
                        final Optional<Long> maxResourcesPerStory,
                        final Optional<Long> assigneeSchedulingLevel,
                        final Optional<SchedulingVerbosity> schedulingVerbosity,
                        final Optional<Double> hoursPerDay,
                        final Optional<WeekdayConfiguration> weekdayConfiguration,
                        final Optional<Boolean> commitIssueAssignee,
                        final Optional<UnestimatedIssuesOption> unestimatedIssuesOption,
                        final Optional<DependencyModeOption> dependencyModeOption,
                        final Optional<Boolean> multiScenarioEnabled,
                        final Optional<TimeZone> timeZone,
                        final Optional<Long> programId,
                        final Optional<String> creatorId,
                        final Optional<Long> schedulingStartCustomField,
                        final Optional<Long> schedulingEndCustomField,
                        final Optional<PortfolioPlanVersion> portfolioPlanVersion,
                        final Optional<Integer> includeCompletedIssuesFor,
                        final Optional<OnDemandPlanConfiguration> calculationConfiguration,
                        final Optional<IssueInferredDateSelection> issueInferredDateSelection,
                        final Optional<Boolean> rankAgainstStories,
                        final Optional<ConfigurableField> baselineStartField,
                        final Optional<ConfigurableField> baselineEndField,
                        final Optional<Long> createdTimestamp)
        throws DataValidationException
    {
        // All assignments run before the range checks below, and nearly all wrap the argument in
        // notNull. A null title Optional therefore fails here before title.orElse is reached
        // further down.
        this.id = id;
        this.title = notNull(title);
        this.planningUnit = notNull(planningUnit);
        this.globalDefaultVelocity = notNull(globalDefaultVelocity);
        this.hierarchyLevelToDefaultEstimateMap = notNull(hierarchyLevelToDefaultEstimateMap);
        this.hasSprintConstraint = notNull(hasSprintConstraint);
        this.syncStartEnabled = notNull(syncStartEnabled);
        this.strictStageDivision = notNull(strictStageDivision);
        this.minLoadUnstrEpics = notNull(minLoadUnstrEpics);
        this.assigneeSchedulingLevel = notNull(assigneeSchedulingLevel);
        this.schedulingVerbosity = notNull(schedulingVerbosity);
        this.hoursPerDay = notNull(hoursPerDay);
        this.weekdayConfiguration = notNull(weekdayConfiguration);
        this.commitIssueAssignee = notNull(commitIssueAssignee);
        this.unestimatedIssuesOption = notNull(unestimatedIssuesOption);
        this.dependencyModeOption = notNull(dependencyModeOption);
        this.timeZone = notNull(timeZone);
        // These four go through handleStrictlyPositive after notNull. For example, Optional.of(0)
        // or Optional.of(-3) becomes Optional.empty(), while Optional.of(5) is stored unchanged.
        this.heuristicThreshold = handleStrictlyPositive(notNull(heuristicThreshold));
        this.globalSprintLength = handleStrictlyPositive(notNull(globalSprintLength));
        this.defaultTeamWeeklyCapacity = handleStrictlyPositive(notNull(defaultTeamWeeklyCapacity));
        this.maxResourcesPerStory = handleStrictlyPositive(notNull(maxResourcesPerStory));
        this.multiScenarioEnabled = notNull(multiScenarioEnabled);
        this.programId = notNull(programId);
        this.creatorId = notNull(creatorId);
        this.schedulingStartCustomField = schedulingStartCustomField;
        this.schedulingEndCustomField = schedulingEndCustomField;
        this.portfolioPlanVersion = notNull(portfolioPlanVersion);
        this.includeCompletedIssuesFor = notNull(includeCompletedIssuesFor);
        this.calculationConfiguration = notNull(calculationConfiguration);
        this.issueInferredDateSelection = notNull(issueInferredDateSelection);
        this.rankAgainstStories = notNull(rankAgainstStories);
        this.baselineStartField = notNull(baselineStartField);
        this.baselineEndField = notNull(baselineEndField);
        this.createdTimestamp = createdTimestamp;

        // An absent title is handed to checkJiraTitle as null rather than skipped.
        checkJiraTitle(title.orElse(null));
        // The checks below receive the constructor parameters, which shadow the fields, not the
        // values just assigned. For the four normalized settings they therefore see the raw input:
        // a heuristicThreshold of Optional.of(-2) is checked as -2, even though the field already
        // holds empty.
        notNegative(heuristicThreshold);
        positive(globalSprintLength);
        notNegative(defaultTeamWeeklyCapacity);
        notNegative(globalDefaultVelocity);
        notNegative(minLoadUnstrEpics);
        greaterThanOrEqual(assigneeSchedulingLevel, -1.0);
        positive(maxResourcesPerStory);
        positive(hoursPerDay);
        notNegative(includeCompletedIssuesFor);
    }

    /*
     * Quick utility method designed to streamline long objects that should only have numerical values that
     * are positive
     */
    private static <T extends Number> Optional<T> handleStrictlyPositive(Optional<T> value)
    {
        // Compares through doubleValue, so Integer, Long and Double share one rule. A Double of
        // 0.5 stays present, and NaN fails the > 0 test and becomes empty. The argument must be
        // non-null; every caller passes the result of notNull.
        if (value.isPresent() && value.get().doubleValue() > 0) {
            return value;
        }
        return Optional.empty();
    }

    /**
     * Re-runs all normalization and validation on the other Plan's getter values, so a Plan whose
     * getters return null references or out-of-range numbers cannot be copied. Copying a
     * DefaultPlan whose normalized setting is empty keeps it empty.
     */
    public DefaultPlan(final Plan other) throws DataValidationException
    {
        // Arguments follow the private constructor's parameter order, which differs from the field
        // order. For example, getDependencyModeOption comes before getMultiScenarioEnabled, and
        // getCreatorId before the scheduling custom fields. Adding a setting means updating this
        // call, the constructor and Builder.build together.
        this(
                other.getId(), other.getTitle(), other.getPlanningUnit(),
                other.getHeuristicThreshold(), other.getGlobalSprintLength(),
                other.getDefaultTeamWeeklyCapacity(), other.getGlobalDefaultVelocity(), other.getHierarchyLevelToDefaultEstimateMap(),
                other.getHasSprintConstraint(), other.getSyncStartEnabled(),
                other.getStrictStageDivision(), other.getMinLoadUnstrEpics(), other.getMaxResourcesPerStory(),
                other.getAssigneeSchedulingLevel(), other.getSchedulingVerbosity(),
                other.getHoursPerDay(), other.getWeekdayConfiguration(),
                other.getCommitIssueAssignee(),
                other.getUnestimatedIssuesOption(), other.getDependencyModeOption(), other.getMultiScenarioEnabled(),
                other.getTimeZone(),
                other.getProgramId(), other.getCreatorId(),
                other.getSchedulingStartCustomField(),
                other.getSchedulingEndCustomField(),
                other.getPortfolioPlanVersion(),
                other.getIncludeCompletedIssuesFor(),
                other.getCalculationConfiguration(),
                other.getIssueInferredDateSelection(),
                other.getRankAgainstStories(),
                other.getBaselineStartField(),
                other.getBaselineEndField(),
                other.getCreatedTimestamp());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getId()
    {
        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<String> getTitle()
    {
        return title;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PlanningUnit getPlanningUnit()
    {
        return planningUnit;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<Integer> getHeuristicThreshold()
    {
        // Empty for a zero or negative input as well as for an unset one, because of the
        // constructor's normalization.
        return heuristicThreshold;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<Integer> getGlobalSprintLength()
    {
        return globalSprintLength;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<Double> getDefaultTeamWeeklyCapacity()
    {
        return defaultTeamWeeklyCapacity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<Double> getGlobalDefaultVelocity()
    {
        return globalDefaultVelocity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HierarchyLevelToDefaultEstimateMap getHierarchyLevelToDefaultEstimateMap()
    {
        return hierarchyLevelToDefaultEstimateMap;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<Boolean> getHasSprintConstraint()
    {
        return hasSprintConstraint;
    }

    @Override
    public Optional<Boolean> getSyncStartEnabled()
    {
        return syncStartEnabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<Boolean> getStrictStageDivision()
    {
        return strictStageDivision;
    }

    @Override
    public Optional<Boolean> getMultiScenarioEnabled()
    {
        return multiScenarioEnabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<Long> getMinLoadUnstrEpics()
    {
        return minLoadUnstrEpics;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<Long> getMaxResourcesPerStory()
    {
        return maxResourcesPerStory;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<Long> getAssigneeSchedulingLevel()
    {
        return assigneeSchedulingLevel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<SchedulingVerbosity> getSchedulingVerbosity()
    {
        return schedulingVerbosity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<Double> getHoursPerDay()
    {
        return hoursPerDay;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<WeekdayConfiguration> getWeekdayConfiguration()
    {
        return weekdayConfiguration;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<Boolean> getCommitIssueAssignee()
    {
        return commitIssueAssignee;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<UnestimatedIssuesOption> getUnestimatedIssuesOption()
    {
        return unestimatedIssuesOption;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<Long> getSchedulingStartCustomField()
    {
        return schedulingStartCustomField;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<Long> getSchedulingEndCustomField()
    {
        return schedulingEndCustomField;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<DependencyModeOption> getDependencyModeOption()
    {
        return dependencyModeOption;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<TimeZone> getTimeZone()
    {
        return timeZone;
    }

    @Override
    public Optional<Long> getProgramId()
    {
        return programId;
    }

    @Override
    public Optional<String> getCreatorId()
    {
        // Reflects the latest setCreatorId call, which may differ from the value the instance was
        // built with.
        return creatorId;
    }

    /**
     * Null becomes Optional.empty() rather than a null field, so getCreatorId keeps returning a
     * non-null Optional.
     */
    @Override
    public void setCreatorId(final String creatorId)
    {
        this.creatorId = Optional.ofNullable(creatorId);
    }

    @Override
    public Optional<PortfolioPlanVersion> getPortfolioPlanVersion()
    {
        return portfolioPlanVersion;
    }

    @Override
    public Optional<Integer> getIncludeCompletedIssuesFor()
    {
        return includeCompletedIssuesFor;
    }

    @Override
    public Optional<OnDemandPlanConfiguration> getCalculationConfiguration()
    {
        return calculationConfiguration;
    }

    @Override
    public Optional<IssueInferredDateSelection> getIssueInferredDateSelection()
    {
        return issueInferredDateSelection;
    }

    @Override
    public Optional<Boolean> getRankAgainstStories()
    {
        return rankAgainstStories;
    }

    @Override
    public Optional<ConfigurableField> getBaselineStartField()
    {
        return baselineStartField;
    }

    /**
     * Wraps with Optional.ofNullable, so passing null clears the field to empty instead of storing
     * null.
     */
    @Override
    public void setBaselineStartField(final ConfigurableField baselineStartField)
    {
        this.baselineStartField = Optional.ofNullable(baselineStartField);
    }

    @Override
    public Optional<ConfigurableField> getBaselineEndField()
    {
        return baselineEndField;
    }

    /**
     * Same null-to-empty rule as setBaselineStartField. The two fields can be changed
     * independently here, unlike in the Builder.
     */
    @Override
    public void setBaselineEndField(final ConfigurableField baselineEndField)
    {
        this.baselineEndField = Optional.ofNullable(baselineEndField);
    }

    @Override
    public Optional<Long> getCreatedTimestamp()
    {
        return createdTimestamp;
    }

    /**
     * Collects settings through chained setters, each of which stores its argument and returns
     * this. build() then passes everything to the private constructor. Every Optional starts empty
     * and the hierarchy map starts as a fresh instance, so only id and planningUnit start as null.
     * build() does not reset any field, so one Builder can produce several plans.
     */
    public static class Builder
    {
        /**
         * Boxed so that an unset id is null. build() passes it through notNull before it is
         * unboxed into the constructor's long parameter.
         */
        private Long id;

        private Optional<String> title = Optional.empty();

        /**
         * Starts null and reaches the constructor's notNull unchanged, so it has to be set through
         * setPlanningUnit before build().
         */
        private PlanningUnit planningUnit;

        private Optional<Integer> heuristicThreshold = Optional.empty();

        private Optional<Integer> globalSprintLength = Optional.empty();

        private Optional<Double> defaultTeamWeeklyCapacity = Optional.empty();

        private Optional<Double> globalDefaultVelocity = Optional.empty();

        /**
         * Created once per Builder, so every build() from the same Builder passes this same map
         * instance to the constructor unless setHierarchyLevelToDefaultEstimateMap replaces it.
         */
        private HierarchyLevelToDefaultEstimateMap hierarchyLevelToDefaultEstimateMap = new HierarchyLevelToDefaultEstimateMap();

        private Optional<Boolean> hasSprintConstraint = Optional.empty();

        private Optional<Boolean> syncStartEnabled = Optional.empty();

        private Optional<Boolean> strictStageDivision = Optional.empty();

        private Optional<Long> minLoadUnstrEpics = Optional.empty();

        private Optional<Long> maxResourcesPerStory = Optional.empty();

        private Optional<Long> assigneeSchedulingLevel = Optional.empty();

        private Optional<SchedulingVerbosity> schedulingVerbosity = Optional.empty();

        private Optional<Double> hoursPerDay = Optional.empty();

        private Optional<WeekdayConfiguration> weekdayConfiguration = Optional.empty();

        private Optional<Boolean> commitIssueAssignee = Optional.empty();

        private Optional<UnestimatedIssuesOption> unestimatedIssuesOption = Optional.empty();

        private Optional<Long> schedulingStartCustomField = Optional.empty();

        private Optional<Long> schedulingEndCustomField = Optional.empty();

        private Optional<DependencyModeOption> dependencyModeOption = Optional.empty();

        private Optional<Boolean> multiScenarioEnabled = Optional.empty();

        private Optional<TimeZone> timeZone = Optional.empty();

        private Optional<Long> programId = Optional.empty();

        private Optional<String> creatorId = Optional.empty();

        private Optional<PortfolioPlanVersion> portfolioPlanVersion = Optional.empty();

        private Optional<Integer> includeCompletedIssuesFor = Optional.empty();

        private Optional<OnDemandPlanConfiguration> calculationConfiguration = Optional.empty();

        private Optional<IssueInferredDateSelection> issueInferredDateSelection = Optional.empty();

        private Optional<Boolean> rankAgainstStories = Optional.empty();

        private Optional<ConfigurableField> baselineStartField = Optional.empty();

        private Optional<ConfigurableField> baselineEndField = Optional.empty();

        private Optional<Long> createdTimestamp = Optional.empty();

        public Builder setId(final Long id)
        {
            this.id = id;
            return this;
        }

        /**
         * Takes an Optional, not a raw value. Passing null itself, instead of Optional.empty(),
         * reaches the constructor's notNull check on title.
         */
        public Builder setTitle(final Optional<String> title)
        {
            this.title = title;
            return this;
        }

        public Builder setPlanningUnit(final PlanningUnit planningUnit)
        {
            this.planningUnit = planningUnit;
            return this;
        }

        /**
         * Zero and negative values are accepted here. The constructor later empties them, but
         * still hands the raw value to its range check.
         */
        public Builder setHeuristicThreshold(final Optional<Integer> heuristicThreshold)
        {
            this.heuristicThreshold = heuristicThreshold;
            return this;
        }

        public Builder setGlobalSprintLength(final Optional<Integer> globalSprintLength)
        {
            this.globalSprintLength = globalSprintLength;
            return this;
        }

        public Builder setDefaultTeamWeeklyCapacity(final Optional<Double> defaultTeamWeeklyCapacity)
        {
            this.defaultTeamWeeklyCapacity = defaultTeamWeeklyCapacity;
            return this;
        }

        public Builder setGlobalDefaultVelocity(final Optional<Double> globalDefaultVelocity)
        {
            this.globalDefaultVelocity = globalDefaultVelocity;
            return this;
        }

        public Builder setHierarchyLevelToDefaultEstimateMap(final HierarchyLevelToDefaultEstimateMap hierarchyLevelToDefaultEstimateMap)
        {
            this.hierarchyLevelToDefaultEstimateMap = hierarchyLevelToDefaultEstimateMap;
            return this;
        }

        public Builder setHasSprintConstraint(final Optional<Boolean> hasSprintConstraint)
        {
            this.hasSprintConstraint = hasSprintConstraint;
            return this;
        }

        public Builder setSyncStartEnabled(final Optional<Boolean> syncStartEnabled)
        {
            this.syncStartEnabled = syncStartEnabled;
            return this;
        }

        public Builder setStrictStageDivision(final Optional<Boolean> strictStageDivision)
        {
            this.strictStageDivision = strictStageDivision;
            return this;
        }

        public Builder setMultiScenarioEnabled(final Optional<Boolean> multiScenarioEnabled)
        {
            this.multiScenarioEnabled = multiScenarioEnabled;
            return this;
        }

        public Builder setMinLoadUnstrEpics(final Optional<Long> minLoadUnstrEpics)
        {
            this.minLoadUnstrEpics = minLoadUnstrEpics;
            return this;
        }

        public Builder setMaxResourcesPerStory(final Optional<Long> maxResourcesPerStory)
        {
            this.maxResourcesPerStory = maxResourcesPerStory;
            return this;
        }

        /**
         * Accepts any value at this point; -1 is the lowest value the constructor's
         * greaterThanOrEqual check is given as its bound.
         */
        public Builder setAssigneeSchedulingLevel(final Optional<Long> assigneeSchedulingLevel)
        {
            this.assigneeSchedulingLevel = assigneeSchedulingLevel;
            return this;
        }

        public Builder setSchedulingVerbosity(final Optional<SchedulingVerbosity> schedulingVerbosity)
        {
            this.schedulingVerbosity = schedulingVerbosity;
            return this;
        }

        public Builder setHoursPerDay(final Optional<Double> hoursPerDay)
        {
            this.hoursPerDay = hoursPerDay;
            return this;
        }

        public Builder setWeekdayConfiguration(final Optional<WeekdayConfiguration> weekdayConfiguration)
        {
            this.weekdayConfiguration = weekdayConfiguration;
            return this;
        }

        public Builder setCommitIssueAssignee(final Optional<Boolean> commitIssueAssignee)
        {
            this.commitIssueAssignee = commitIssueAssignee;
            return this;
        }

        public Builder setUnestimatedIssuesOption(final Optional<UnestimatedIssuesOption> unestimatedIssuesOption)
        {
            this.unestimatedIssuesOption = unestimatedIssuesOption;
            return this;
        }

        /**
         * Fills dependencyModeOption even though the method is named setDependencyMode. The copy
         * constructor reads the same field through getDependencyModeOption.
         */
        public Builder setDependencyMode(final Optional<DependencyModeOption> dependencyModeOption)
        {
            this.dependencyModeOption = dependencyModeOption;
            return this;
        }

        public Builder setTimeZone(final Optional<TimeZone> timeZone)
        {
            this.timeZone = timeZone;
            return this;
        }

        /**
         * Fills programId; the Plan getter for it is getProgramId.
         */
        public Builder setProgram(final Optional<Long> programId)
        {
            this.programId = programId;
            return this;
        }

        public Builder setCreatorId(final Optional<String> creatorId)
        {
            this.creatorId = creatorId;
            return this;
        }

        /**
         * A null passed here, or to setSchedulingEndCustomField or setCreatedTimestamp, is stored
         * as null in the built plan, because the constructor copies these three without notNull.
         * Use Optional.empty() to leave them unset.
         */
        public Builder setSchedulingStartCustomField(final Optional<Long> schedulingStartCustomField)
        {
            this.schedulingStartCustomField = schedulingStartCustomField;
            return this;
        }

        public Builder setSchedulingEndCustomField(final Optional<Long> schedulingEndCustomField)
        {
            this.schedulingEndCustomField = schedulingEndCustomField;
            return this;
        }

        public Builder setPortfolioPlanVersion(final Optional<PortfolioPlanVersion> portfolioPlanVersion)
        {
            this.portfolioPlanVersion = portfolioPlanVersion;
            return this;
        }

        public Builder setIncludeCompletedIssuesFor(final Optional<Integer> includeCompletedIssuesFor)
        {
            this.includeCompletedIssuesFor = includeCompletedIssuesFor;
            return this;
        }

        public Builder setCalculationConfiguration(final Optional<OnDemandPlanConfiguration> calculationConfiguration)
        {
            this.calculationConfiguration = calculationConfiguration;
            return this;
        }

        public Builder setIssueInferredDateSelection(final Optional<IssueInferredDateSelection> issueInferredDateSelection)
        {
            this.issueInferredDateSelection = issueInferredDateSelection;
            return this;
        }

        public Builder setRankAgainstStories(final Optional<Boolean> rankAgainstStories)
        {
            this.rankAgainstStories = rankAgainstStories;
            return this;
        }

        /**
         * The only builder entry point for the baseline fields, so both are set in one call. A
         * built plan offers a separate setter for each.
         */
        public Builder setConfigurableBaselineFields(final Optional<ConfigurableField> baselineStartField,
                                                     final Optional<ConfigurableField> baselineEndField)
        {
            this.baselineStartField = baselineStartField;
            this.baselineEndField = baselineEndField;
            return this;
        }

        public Builder setCreatedTimestamp(final Optional<Long> createdTimestamp)
        {
            this.createdTimestamp = createdTimestamp;
            return this;
        }

        /**
         * Creates a new DefaultPlan from the current state on every call. Any
         * DataValidationException from the constructor's notNull calls, range checks or title
         * check surfaces here.
         */
        public DefaultPlan build()
            throws DataValidationException
        {
            // id is passed through notNull here because the constructor takes a primitive long and
            // has no chance to check it. The remaining arguments must stay in the constructor's
            // parameter order, for example creatorId before the scheduling custom fields.
            return new DefaultPlan(
                    notNull(id), title, planningUnit, heuristicThreshold, globalSprintLength,
                    defaultTeamWeeklyCapacity, globalDefaultVelocity, hierarchyLevelToDefaultEstimateMap,
                    hasSprintConstraint, syncStartEnabled, strictStageDivision, minLoadUnstrEpics,
                    maxResourcesPerStory, assigneeSchedulingLevel, schedulingVerbosity, hoursPerDay,
                    weekdayConfiguration, commitIssueAssignee,
                    unestimatedIssuesOption, dependencyModeOption, multiScenarioEnabled, timeZone, programId,
                    creatorId,
                    schedulingStartCustomField, schedulingEndCustomField, portfolioPlanVersion,
                    includeCompletedIssuesFor, calculationConfiguration,
                    issueInferredDateSelection, rankAgainstStories,
                    baselineStartField, baselineEndField, createdTimestamp);
        }
    }
}
