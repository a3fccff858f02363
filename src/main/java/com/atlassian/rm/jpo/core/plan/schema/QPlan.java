/*
 * Gives Querydsl typed column paths over the plan table that PlanSchema describes, for building
 * queries against it. Each path is made once per instance from a PlanSchema getter name and
 * exposed through an accessor of the same name. getPlanColumns returns the base path's whole
 * column array. Each instance is built with an alias, so queries can refer to the table under that
 * name.
 */
package com.atlassian.rm.jpo.core.plan.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.common.schema.tables.PlanSchema;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QPlan extends ActiveObjectsRelationalPathBase<PlanSchema>
{
    /**
     * Field initializers run after the superclass constructor has returned, so getColumnName
     * already sees the table set up by super; each string is the PlanSchema getter that a column
     * is named after.
     */
    private final StringPath title = createString(getColumnName("getTitle"));
    /**
     * Holds PlanningUnit's numeric id, the form in which the option enums are stored.
     * schedulingVerbosity, unestimatedIssuesOption, dependencyMode, portfolioPlanVersion and
     * issueInferredDateSelection below work the same way, so queries compare them with
     * getNumericId values, as in planningUnit().eq(1) for Days.
     */
    private final NumberPath<Integer> planningUnit = createNumber(getColumnName("getPlanningUnit"), Integer.class);
    private final NumberPath<Integer> heuristicThreshold = createNumber(getColumnName("getHeuristicThreshold"), Integer.class);
    private final NumberPath<Integer> globalSprintLength = createNumber(getColumnName("getGlobalSprintLength"), Integer.class);
    /**
     * Double paths, matching the Optional<Double> that Plan gives for capacity and velocity;
     * hoursPerDay below is a Double as well.
     */
    private final NumberPath<Double> defaultTeamWeeklyCapacity = createNumber(getColumnName("getDefaultTeamWeeklyCapacity"), Double.class);
    private final NumberPath<Double> globalDefaultVelocity = createNumber(getColumnName("getGlobalDefaultVelocity"), Double.class);
    /**
     * A text column holding the JSON that GsonHierarchyLevelToDefaultEstimateMap reads and writes.
     */
    private final StringPath hierarchyLevelToDefaultEstimateMap = createString(getColumnName("getHierarchyLevelToDefaultEstimateMap"));
    /**
     * This and the other on/off settings, such as commitIssueAssignee and ignoreSprints, are
     * Integer paths, so conditions compare them with numbers; only rankAgainstStories is a
     * BooleanPath.
     */
    private final NumberPath<Integer> hasSprintConstraint = createNumber(getColumnName("getHasSprintConstraint"), Integer.class);
    private final NumberPath<Integer> syncStartEnabled = createNumber(getColumnName("getSyncStartEnabled"), Integer.class);
    private final NumberPath<Integer> strictStageDivision = createNumber(getColumnName("getStrictStageDivision"), Integer.class);
    private final NumberPath<Integer> multiScenarioEnabled = createNumber(getColumnName("getMultiScenarioEnabled"), Integer.class);
    private final NumberPath<Long> minLoadUnstrEpics = createNumber(getColumnName("getMinLoadUnstrEpics"), Long.class);
    private final NumberPath<Long> maxResourcesPerStory = createNumber(getColumnName("getMaxResourcesPerStory"), Long.class);
    private final NumberPath<Long> assigneeSchedulingLevel = createNumber(getColumnName("getAssigneeSchedulingLevel"), Long.class);
    private final NumberPath<Integer> schedulingVerbosity = createNumber(getColumnName("getSchedulingVerbosity"), Integer.class);
    private final NumberPath<Double> hoursPerDay = createNumber(getColumnName("getHoursPerDay"), Double.class);
    /**
     * Holds the weekday bit set that DefaultWeekdayConfiguration.fromInteger checks, such as 31
     * for Monday to Friday.
     */
    private final NumberPath<Integer> weekdayConfiguration = createNumber(getColumnName("getWeekdayConfiguration"), Integer.class);
    private final NumberPath<Integer> commitIssueAssignee = createNumber(getColumnName("getCommitIssueAssignee"), Integer.class);
    private final NumberPath<Integer> unestimatedIssuesOption = createNumber(getColumnName("getUnestimatedIssuesOption"), Integer.class);
    private final NumberPath<Integer> dependencyMode = createNumber(getColumnName("getDependencyMode"), Integer.class);
    /**
     * A text path, while Plan hands the zone out as a TimeZone.
     */
    private final StringPath timeZone = createString(getColumnName("getTimeZone"));
    private final NumberPath<Long> programId = createNumber(getColumnName("getProgramId"), Long.class);
    private final StringPath creatorId = createString(getColumnName("getCreatorId"));
    private final NumberPath<Integer> portfolioPlanVersion = createNumber(getColumnName("getPortfolioPlanVersion"), Integer.class);
    private final NumberPath<Long> createdTimestamp = createNumber(getColumnName("getCreatedTimestamp"), Long.class);
    private final NumberPath<Integer> includeCompletedIssuesFor = createNumber(getColumnName("getIncludeCompletedIssuesFor"), Integer.class);
    private final NumberPath<Integer> issueInferredDateSelection = createNumber(getColumnName("getIssueInferredDateSelection"), Integer.class);
    private final NumberPath<Integer> ignoreSprints = createNumber(getColumnName("getIgnoreSprints"), Integer.class);
    private final NumberPath<Integer> ignoreTeams = createNumber(getColumnName("getIgnoreTeams"), Integer.class);
    private final NumberPath<Integer> ignoreReleases = createNumber(getColumnName("getIgnoreReleases"), Integer.class);
    /**
     * The baseline fields are kept as string ids here, while Plan exposes them as
     * ConfigurableField.
     */
    private final StringPath baselineStartFieldId = createString(getColumnName("getBaselineStartFieldId"));
    private final StringPath baselineEndFieldId = createString(getColumnName("getBaselineEndFieldId"));
    /**
     * The custom field ids for scheduling dates are Long paths, unlike the string ids of the
     * baseline fields just above.
     */
    private final NumberPath<Long> schedulingStartCustomField = createNumber(getColumnName("getSchedulingStartCustomField"), Long.class);
    private final NumberPath<Long> schedulingEndCustomField = createNumber(getColumnName("getSchedulingEndCustomField"), Long.class);
    private final BooleanPath rankAgainstStories = createBoolean(getColumnName("getRankAgainstStories"));

    /**
     * Package-private, so instances come from inside this package; Java runs the field
     * initializers inside this constructor, so any checked exception they raise must be declared
     * here.
     */
    QPlan(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(PlanSchema.class, mediatorFactory, alias);
    }

    /**
     * Accessors return the same path object on every call, so repeated uses in one query refer to
     * one column of this alias.
     */
    public StringPath title()
    {
        return title;
    }

    public NumberPath<Integer> planningUnit()
    {
        return planningUnit;
    }

    public NumberPath<Integer> heuristicThreshold()
    {
        return heuristicThreshold;
    }

    public NumberPath<Integer> globalSprintLength()
    {
        return globalSprintLength;
    }

    public NumberPath<Double> defaultTeamWeeklyCapacity()
    {
        return defaultTeamWeeklyCapacity;
    }

    public NumberPath<Double> globalDefaultVelocity()
    {
        return globalDefaultVelocity;
    }

    public StringPath hierarchyLevelToDefaultEstimateMap()
    {
        return hierarchyLevelToDefaultEstimateMap;
    }

    public NumberPath<Integer> hasSprintConstraint()
    {
        return hasSprintConstraint;
    }

    public NumberPath<Integer> syncStartEnabled()
    {
        return syncStartEnabled;
    }

    public NumberPath<Integer> strictStageDivision()
    {
        return strictStageDivision;
    }

    public NumberPath<Integer> multiScenarioEnabled()
    {
        return multiScenarioEnabled;
    }

    public NumberPath<Long> minLoadUnstrEpics()
    {
        return minLoadUnstrEpics;
    }

    public NumberPath<Long> maxResourcesPerStory()
    {
        return maxResourcesPerStory;
    }

    public NumberPath<Long> assigneeSchedulingLevel()
    {
        return assigneeSchedulingLevel;
    }

    public NumberPath<Integer> schedulingVerbosity()
    {
        return schedulingVerbosity;
    }

    public NumberPath<Double> hoursPerDay()
    {
        return hoursPerDay;
    }

    public NumberPath<Integer> weekdayConfiguration()
    {
        return weekdayConfiguration;
    }

    public NumberPath<Integer> commitIssueAssignee()
    {
        return commitIssueAssignee;
    }

    public NumberPath<Integer> unestimatedIssuesOption()
    {
        return unestimatedIssuesOption;
    }

    /**
     * The path is named dependencyMode after the PlanSchema getter, though Plan's getter is
     * getDependencyModeOption.
     */
    public NumberPath<Integer> dependencyMode()
    {
        return dependencyMode;
    }

    public StringPath timeZone()
    {
        return timeZone;
    }

    public NumberPath<Long> programId()
    {
        return programId;
    }

    public StringPath creatorId()
    {
        return creatorId;
    }

    public NumberPath<Integer> portfolioPlanVersion()
    {
        return portfolioPlanVersion;
    }

    public NumberPath<Long> createdTimestamp()
    {
        return createdTimestamp;
    }

    public NumberPath<Integer> includeCompletedIssuesFor()
    {
        return includeCompletedIssuesFor;
    }

    public NumberPath<Integer> issueInferredDateSelection()
    {
        return issueInferredDateSelection;
    }

    public NumberPath<Integer> ignoreSprints()
    {
        return ignoreSprints;
    }

    public NumberPath<Integer> ignoreTeams()
    {
        return ignoreTeams;
    }

    public NumberPath<Integer> ignoreReleases()
    {
        return ignoreReleases;
    }

    public StringPath baselineStartFieldId()
    {
        return baselineStartFieldId;
    }

    public StringPath baselineEndFieldId()
    {
        return baselineEndFieldId;
    }

    public NumberPath<Long> schedulingStartCustomField()
    {
        return schedulingStartCustomField;
    }

    public NumberPath<Long> schedulingEndCustomField()
    {
        return schedulingEndCustomField;
    }

    public BooleanPath rankAgainstStories()
    {
        return rankAgainstStories;
    }

    public Expression<?>[] getPlanColumns()
    {
        // Delegates to all() of the Querydsl base path, which gives the table's registered column
        // paths as one array.
        return all();
    }
}
