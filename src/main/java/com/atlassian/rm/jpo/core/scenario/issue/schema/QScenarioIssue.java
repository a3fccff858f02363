/*
 * Maps the scenario issue table onto QueryDSL paths, with one typed path for each column, so that
 * queries can select, filter and write issue rows that belong to a scenario. Almost every value
 * column is paired with a boolean flag column that records whether that value was changed. A few
 * flags stand alone, and one value column, created, has no flag. All paths are built once when an
 * instance is constructed, and the accessors hand them out unchanged. The two overridden array
 * methods list this table's own columns and its change flags for code that works on any cascading
 * entity, and getFkFor names the column that ties each row to its scenario.
 */
package com.atlassian.rm.jpo.core.scenario.issue.schema;

import com.atlassian.rm.common.basics.persistence.PersistenceException;
import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioIssueSchema;
import com.atlassian.rm.jpo.core.scenario.common.schema.ScenarioActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.scenario.schema.QScenario;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QueryDSL schema for the {@link ScenarioIssueSchema} table.
 */
public class QScenarioIssue extends ScenarioActiveObjectsRelationalPathBase<ScenarioIssueSchema> implements CascadingQEntity<ScenarioIssueSchema>
{
    /**
     * Field initializers run only after the super call in the constructor has returned, so every
     * getColumnName call here sees a base class already set up for ScenarioIssueSchema. Each
     * column is looked up by the name of its accessor on that schema, using "get…" for values and
     * "is…" for most flags.
     */
    private final StringPath title = createString(getColumnName("getTitle"));

    private final BooleanPath titleChanged = createBoolean(getColumnName("isTitleChanged"));

    private final StringPath description = createString(getColumnName("getDescription"));

    private final BooleanPath descriptionChanged = createBoolean(getColumnName("isDescriptionChanged"));

    /**
     * The time estimate, earliest start, baseline, due date and created columns are Long paths,
     * while both story point estimates are Double paths, so values compared against or written to
     * them must use the matching Java type.
     */
    private final NumberPath<Long> timeEstimate = createNumber(getColumnName("getTimeEstimate"), Long.class);

    private final BooleanPath timeEstimateChanged = createBoolean(getColumnName("isTimeEstimateChanged"));

    private final NumberPath<Double> storyPointsEstimate = createNumber(getColumnName("getStoryPointsEstimate"), Double.class);

    private final BooleanPath storyPointsEstimateChanged = createBoolean(getColumnName("isStoryPointsEstimateChanged"));

    private final StringPath teamKey = createString(getColumnName("getTeamKey"));

    /**
     * The flag for the teamKey column is named teamIdChanged in its field, its accessor and its
     * column name, so a search for a teamKeyChanged flag will find nothing.
     */
    private final BooleanPath teamIdChanged = createBoolean(getColumnName("isTeamIdChanged"));

    private final StringPath parentId = createString(getColumnName("getParentId"));

    private final BooleanPath parentIdChanged = createBoolean(getColumnName("isParentIdChanged"));

    private final StringPath versionId = createString(getColumnName("getVersionId"));

    /**
     * This flag's field is named versionChanged, but its accessor and column name use
     * versionIdChanged, so code inside the class and callers outside it refer to the flag by
     * different names.
     */
    private final BooleanPath versionChanged = createBoolean(getColumnName("isVersionIdChanged"));

    private final NumberPath<Long> projectId = createNumber(getColumnName("getProjectId"), Long.class);

    private final BooleanPath projectIdChanged = createBoolean(getColumnName("isProjectIdChanged"));

    private final NumberPath<Long> typeId = createNumber(getColumnName("getTypeId"), Long.class);

    private final BooleanPath typeIdChanged = createBoolean(getColumnName("isTypeIdChanged"));

    private final StringPath statusId = createString(getColumnName("getStatusId"));

    private final BooleanPath statusIdChanged = createBoolean(getColumnName("isStatusIdChanged"));

    /**
     * laterRelease is a boolean value column that is looked up with a "get" accessor name rather
     * than "is", unlike the flags; its own change flag follows the usual "is…Changed" pattern.
     */
    private final BooleanPath laterRelease = createBoolean(getColumnName("getLaterRelease"));

    private final BooleanPath laterReleaseChanged = createBoolean(getColumnName("isLaterReleaseChanged"));

    /**
     * Resources, labels, distribution, original distribution and components have only a change
     * flag here, with no value column in this table; their values are rows of their own tables.
     */
    private final BooleanPath resourcesChanged = createBoolean(getColumnName("isResourcesChanged"));

    private final BooleanPath labelsChanged = createBoolean(getColumnName("isLabelsChanged"));

    private final BooleanPath distributionChanged = createBoolean(getColumnName("isDistributionChanged"));

    private final BooleanPath originalDistributionChanged = createBoolean(getColumnName("isOriginalDistributionChanged"));

    private final BooleanPath componentsChanged = createBoolean(getColumnName("isComponentsChanged"));

    private final StringPath themeId = createString(getColumnName("getThemeId"));

    private final BooleanPath themeIdChanged = createBoolean(getColumnName("isThemeIdChanged"));

    private final StringPath sprintId = createString(getColumnName("getSprintId"));

    private final BooleanPath sprintIdChanged = createBoolean(getColumnName("isSprintIdChanged"));

    private final NumberPath<Long> earliestStart = createNumber(getColumnName("getEarliestStart"), Long.class);

    private final BooleanPath earliestStartChanged = createBoolean(getColumnName("isEarliestStartChanged"));

    /**
     * The original estimate columns are looked up with the shortened "Orig" accessor names, while
     * the fields and accessors here spell out "original".
     */
    private final NumberPath<Long> originalTimeEstimate = createNumber(getColumnName("getOrigTimeEstimate"), Long.class);

    private final BooleanPath originalTimeEstimateChanged = createBoolean(getColumnName("isOrigTimeEstimateChanged"));
    private final NumberPath<Double> originalStoryPointsEstimate = createNumber(getColumnName("getOrigStoryPointsEstimate"), Double.class);

    private final BooleanPath originalStoryPointsEstimateChanged = createBoolean(getColumnName("isOrigStoryPointsEstimateChanged"));

    private final NumberPath<Long> baselineEarliestStart = createNumber(getColumnName("getBaselineEarliestStart"), Long.class);

    private final BooleanPath baselineEarliestStartChanged = createBoolean(getColumnName("isBaselineEarliestStartChanged"));

    private final NumberPath<Long> baselineEnd = createNumber(getColumnName("getBaselineEnd"), Long.class);

    private final BooleanPath baselineEndChanged = createBoolean(getColumnName("isBaselineEndChanged"));

    private final NumberPath<Long> dueDate = createNumber(getColumnName("getDueDate"), Long.class);

    private final BooleanPath dueDateChanged = createBoolean(getColumnName("isDueDateChanged"));

    /**
     * created is the only value column without a matching change flag, so it appears in
     * getAdditionalColumns but has no entry in getAllChangeColumns.
     */
    private final NumberPath<Long> created = createNumber(getColumnName("getCreated"), Long.class);

    private final StringPath assigneeId = createString(getColumnName("getAssigneeId"));

    private final BooleanPath assigneeIdChanged = createBoolean(getColumnName("isAssigneeIdChanged"));

    private final StringPath priorityId = createString(getColumnName("getPriorityId"));

    private final BooleanPath priorityIdChanged = createBoolean(getColumnName("isPriorityIdChanged"));

    /**
     * Package-private, so only code in this package can build an instance. The alias is handed to
     * the base class; QueryDSL path aliases let a single query use the same table more than once.
     * If the base constructor throws either checked exception, no field initializer runs and no
     * instance is produced.
     */
    QScenarioIssue(final ActiveObjectsMediatorFactory mediatorFactory, final String alias)
            throws NoSuchMethodException, PersistenceException
    {
        super(ScenarioIssueSchema.class, mediatorFactory, alias);
    }

    /**
     * Each accessor returns the same path object on every call, built once at construction, so one
     * instance's paths can be reused across queries built from it.
     */
    public StringPath title()
    {
        return title;
    }

    public BooleanPath titleChanged()
    {
        return titleChanged;
    }

    public StringPath description()
    {
        return description;
    }

    public BooleanPath descriptionChanged()
    {
        return descriptionChanged;
    }

    public NumberPath<Long> timeEstimate()
    {
        return timeEstimate;
    }

    public BooleanPath timeEstimateChanged()
    {
        return timeEstimateChanged;
    }

    public NumberPath<Double> storyPointsEstimate()
    {
        return storyPointsEstimate;
    }

    public BooleanPath storyPointsEstimateChanged()
    {
        return storyPointsEstimateChanged;
    }

    public StringPath teamKey()
    {
        return teamKey;
    }

    public BooleanPath teamIdChanged()
    {
        return teamIdChanged;
    }

    public StringPath parentId()
    {
        return parentId;
    }

    public BooleanPath parentIdChanged()
    {
        return parentIdChanged;
    }

    public StringPath versionId()
    {
        return versionId;
    }

    public BooleanPath versionIdChanged()
    {
        return versionChanged;
    }

    public NumberPath<Long> projectId()
    {
        return projectId;
    }

    public BooleanPath projectIdChanged()
    {
        return projectIdChanged;
    }

    public NumberPath<Long> typeId()
    {
        return typeId;
    }

    public BooleanPath typeIdChanged()
    {
        return typeIdChanged;
    }

    public StringPath statusId()
    {
        return statusId;
    }

    public BooleanPath statusIdChanged()
    {
        return statusIdChanged;
    }

    public BooleanPath laterRelease()
    {
        return laterRelease;
    }

    public BooleanPath laterReleaseChanged()
    {
        return laterReleaseChanged;
    }

    public BooleanPath resourcesChanged()
    {
        return resourcesChanged;
    }

    public BooleanPath labelsChanged()
    {
        return labelsChanged;
    }

    public BooleanPath distributionChanged()
    {
        return distributionChanged;
    }

    public BooleanPath originalDistributionChanged()
    {
        return originalDistributionChanged;
    }

    public BooleanPath componentsChanged()
    {
        return componentsChanged;
    }

    public StringPath themeId()
    {
        return themeId;
    }

    public BooleanPath themeIdChanged()
    {
        return themeIdChanged;
    }

    public StringPath sprintId()
    {
        return sprintId;
    }

    public BooleanPath sprintIdChanged()
    {
        return sprintIdChanged;
    }

    public NumberPath<Long> earliestStart()
    {
        return earliestStart;
    }

    public BooleanPath earliestStartChanged()
    {
        return earliestStartChanged;
    }

    public NumberPath<Long> originalTimeEstimate()
    {
        return originalTimeEstimate;
    }

    public BooleanPath originalTimeEstimateChanged()
    {
        return originalTimeEstimateChanged;
    }

    public NumberPath<Double> originalStoryPointsEstimate()
    {
        return originalStoryPointsEstimate;
    }

    public BooleanPath originalStoryPointsEstimateChanged()
    {
        return originalStoryPointsEstimateChanged;
    }

    public NumberPath<Long> baselineEarliestStart()
    {
        return baselineEarliestStart;
    }

    public BooleanPath baselineEarliestStartChanged()
    {
        return baselineEarliestStartChanged;
    }

    public NumberPath<Long> baselineEnd()
    {
        return baselineEnd;
    }

    public BooleanPath baselineEndChanged()
    {
        return baselineEndChanged;
    }

    public NumberPath<Long> dueDate()
    {
        return dueDate;
    }

    public BooleanPath dueDateChanged()
    {
        return dueDateChanged;
    }

    public NumberPath<Long> created()
    {
        return created;
    }

    public StringPath assigneeId()
    {
        return assigneeId;
    }

    public BooleanPath assigneeIdChanged()
    {
        return assigneeIdChanged;
    }

    public StringPath priorityId()
    {
        return priorityId;
    }

    public BooleanPath priorityIdChanged()
    {
        return priorityIdChanged;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // Only QScenario itself is accepted. The check uses equals on the Class, so a subclass or
        // any other entity fails with Guava's IllegalArgumentException, and a null entity fails
        // with a NullPointerException before the check is reached.
        Preconditions.checkArgument(entity.equals(QScenario.class));
        // scenario() is not declared in this class; it is the column inherited through the base
        // class that this method reports as the link from each row to its scenario.
        return scenario();
    }

    @Override
    public Path[] getAdditionalColumns()
    {
        // Lists all 48 column paths declared in this class, values and flags alike, but not the
        // inherited scenario column. The order differs slightly from the field order, since the
        // components flag sits after the earliest start flag. This array is not built from the
        // fields, so a new column must be added here by hand or it will be missing from whatever
        // callers do with this list. A fresh array is created on each call.
        return new Path[] { title(), titleChanged(), description(), descriptionChanged(), timeEstimate(), timeEstimateChanged(),
                storyPointsEstimate(), storyPointsEstimateChanged(), teamKey(), teamIdChanged(), parentId(), parentIdChanged(),
                versionId(), versionIdChanged(), projectId(), projectIdChanged(), typeId(), typeIdChanged(), statusId(), statusIdChanged(),
                laterRelease(), laterReleaseChanged(), resourcesChanged(), labelsChanged(), distributionChanged(),
                originalDistributionChanged(), themeId(), themeIdChanged(), sprintId(), sprintIdChanged(), earliestStart(),
                earliestStartChanged(), componentsChanged(), originalTimeEstimate(), originalTimeEstimateChanged(),
                originalStoryPointsEstimate(), originalStoryPointsEstimateChanged(), baselineEarliestStart(),
                baselineEarliestStartChanged(), baselineEnd(), baselineEndChanged(), dueDate(), dueDateChanged(), created(),
                assigneeId(), assigneeIdChanged(), priorityId(), priorityIdChanged() };
    }

    @Override
    public BooleanExpression[] getAllChangeColumns()
    {
        // Lists all 26 change flags and no value columns; created has no flag to contribute. A new
        // flag must be added both here and in getAdditionalColumns, because neither array is
        // derived from the fields. Each call returns a new array, so a caller that changes it does
        // not affect other callers.
        return new BooleanExpression[] { titleChanged(), descriptionChanged(), timeEstimateChanged(), storyPointsEstimateChanged(),
                teamIdChanged(), parentIdChanged(), versionIdChanged(), projectIdChanged(), typeIdChanged(), statusIdChanged(),
                laterReleaseChanged(), resourcesChanged(), labelsChanged(), distributionChanged(), originalDistributionChanged(),
                themeIdChanged(), sprintIdChanged(), earliestStartChanged(), componentsChanged(), originalTimeEstimateChanged(),
                originalStoryPointsEstimateChanged(), baselineEarliestStartChanged(), baselineEndChanged(), dueDateChanged(),
                assigneeIdChanged(), priorityIdChanged() };
    }
}
