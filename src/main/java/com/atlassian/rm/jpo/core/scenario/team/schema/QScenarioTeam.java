/*
 * Describes the scenario team table for Querydsl queries. Each team field has a value column and a
 * boolean column that records whether the scenario changed it, and both names come from
 * ScenarioTeamSchema accessor names through getColumnName. The class gives these columns to the
 * shared scenario item code through getAdditionalColumns and getAllChangeColumns. It also names
 * the scenario column as the foreign key for cascading from QScenario. The constructor is
 * package-private, so instances come from code in this package, such as QScenarioTeamFactory.
 */
package com.atlassian.rm.jpo.core.scenario.team.schema;

import com.atlassian.rm.common.basics.persistence.PersistenceException;
import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioTeamSchema;
import com.atlassian.rm.jpo.core.scenario.common.schema.ScenarioActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.scenario.schema.QScenario;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QScenarioTeam extends ScenarioActiveObjectsRelationalPathBase<ScenarioTeamSchema> implements CascadingQEntity<ScenarioTeamSchema>
{
    /**
     * Field initializers run after the super constructor returns, so getColumnName already sees
     * what that constructor set up. Each value path is followed by its Changed flag; a new field
     * needs both, with the pair added to getAdditionalColumns and the flag to getAllChangeColumns.
     */
    private final StringPath title = createString(getColumnName("getTitle"));

    private final BooleanPath titleChanged = createBoolean(getColumnName("isTitleChanged"));

    private final StringPath avatarUrl = createString(getColumnName("getAvatarUrl"));

    private final BooleanPath avatarUrlChanged = createBoolean(getColumnName("isAvatarUrlChanged"));

    private final StringPath schedulingMode = createString(getColumnName("getSchedulingMode"));

    private final BooleanPath schedulingModeChanged = createBoolean(getColumnName("isSchedulingModeChanged"));

    private final NumberPath<Double> velocity = createNumber(getColumnName("getVelocity"), Double.class);

    private final BooleanPath velocityChanged = createBoolean(getColumnName("isVelocityChanged"));

    private final NumberPath<Double> weeklyHours = createNumber(getColumnName("getWeeklyHours"), Double.class);

    private final BooleanPath weeklyHoursChanged = createBoolean(getColumnName("isWeeklyHoursChanged"));

    private final NumberPath<Long> iterationLength = createNumber(getColumnName("getIterationLength"), Long.class);

    private final BooleanPath iterationLengthChanged = createBoolean(getColumnName("isIterationLengthChanged"));

    private final NumberPath<Long> issueSource = createNumber(getColumnName("getIssueSource"), Long.class);

    private final BooleanPath issueSourceChanged = createBoolean(getColumnName("isIssueSourceChanged"));

    /**
     * Excluded sprints use a single string column, while the description field holds a Set<Long>;
     * this class does no conversion between the two.
     */
    private final StringPath excludedSprints = createString(getColumnName("getExcludedSprints"));

    private final BooleanPath excludedSprintsChanged = createBoolean(getColumnName("isExcludedSprintsChanged"));

    private final StringPath capacityMeasurement = createString(getColumnName("getCapacityMeasurement"));

    private final BooleanPath capacityMeasurementChanged = createBoolean(getColumnName("isCapacityMeasurementChanged"));

    /**
     * The declared exceptions propagate to QScenarioTeamFactory's constructor, which declares the
     * same ones.
     */
    QScenarioTeam(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException, PersistenceException
    {
        super(ScenarioTeamSchema.class, mediatorFactory, alias);
    }

    public StringPath title()
    {
        return title;
    }

    public BooleanPath titleChanged()
    {
        return titleChanged;
    }

    public StringPath avatarUrl()
    {
        return avatarUrl;
    }

    public BooleanPath avatarUrlChanged()
    {
        return avatarUrlChanged;
    }

    public StringPath schedulingMode()
    {
        return schedulingMode;
    }

    public BooleanPath schedulingModeChanged()
    {
        return schedulingModeChanged;
    }

    public NumberPath<Double> velocity()
    {
        return velocity;
    }

    public BooleanPath velocityChanged()
    {
        return velocityChanged;
    }

    public NumberPath<Double> weeklyHours()
    {
        return weeklyHours;
    }

    public BooleanPath weeklyHoursChanged()
    {
        return weeklyHoursChanged;
    }

    public NumberPath<Long> iterationLength()
    {
        return iterationLength;
    }

    public BooleanPath iterationLengthChanged()
    {
        return iterationLengthChanged;
    }

    public NumberPath<Long> issueSource()
    {
        return issueSource;
    }

    public BooleanPath issueSourceChanged()
    {
        return issueSourceChanged;
    }

    public StringPath excludedSprints()
    {
        return excludedSprints;
    }

    public BooleanPath excludedSprintsChanged()
    {
        return excludedSprintsChanged;
    }

    public StringPath capacityMeasurement()
    {
        return capacityMeasurement;
    }

    public BooleanPath capacityMeasurementChanged()
    {
        return capacityMeasurementChanged;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // Teams cascade only from the scenario table. Any other entity class fails this check with
        // an IllegalArgumentException, and for QScenario the scenario id column is the key.
        Preconditions.checkArgument(entity.equals(QScenario.class));
        return scenario();
    }

    @Override
    public Path[] getAdditionalColumns()
    {
        // Returns the eighteen team-specific columns, nine value columns each followed by its
        // change flag. The last four entries use the fields directly, which are the same objects
        // the accessors return.
        return new Path[] { title(), titleChanged(), avatarUrl(), avatarUrlChanged(), schedulingMode(), schedulingModeChanged(), velocity(), velocityChanged(), weeklyHours(), weeklyHoursChanged(), iterationLength(), iterationLengthChanged(), issueSource(), issueSourceChanged(), excludedSprints, excludedSprintsChanged, capacityMeasurement, capacityMeasurementChanged };
    }

    @Override
    public BooleanExpression[] getAllChangeColumns()
    {
        // Returns only the nine change flags, in the same field order as getAdditionalColumns.
        return new BooleanExpression[] { titleChanged(), avatarUrlChanged(), schedulingModeChanged(), velocityChanged(), weeklyHoursChanged(), iterationLengthChanged(), issueSourceChanged(), excludedSprintsChanged, capacityMeasurementChanged };
    }
}
