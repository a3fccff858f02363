/*
 * QueryDSL path for the plan-team table, with one typed column path per stored plan setting. It
 * also gives cascading code the column that links a team row to its plan. Each column name is read
 * from the matching PlanTeamSchema getter through getColumnName, so renaming a getter there
 * changes the column queried here. The constructor is package-private; other code gets instances
 * from QPlanTeamFactory, which supplies the alias.
 */
package com.atlassian.rm.jpo.core.planteam.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.PlanTeamSchema;
import com.atlassian.rm.jpo.core.plan.schema.QPlan;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QPlanTeam extends ActiveObjectsRelationalPathBase<PlanTeamSchema> implements CascadingQEntity<PlanTeamSchema>
{
    /**
     * Field initialisers run after the super constructor has received PlanTeamSchema, which lets
     * getColumnName resolve names here. Each getter name must exist on the schema.
     */
    private final NumberPath<Long> plan = createNumber(getColumnName("getPlan"), Long.class);
    private final NumberPath<Long> team = createNumber(getColumnName("getTeam"), Long.class);
    private final StringPath schedulingMode = createString(getColumnName("getSchedulingMode"));
    private final NumberPath<Double> velocity = createNumber(getColumnName("getVelocity"), Double.class);
    private final NumberPath<Double> weeklyHours = createNumber(getColumnName("getWeeklyHours"), Double.class);
    private final NumberPath<Long> iterationLength = createNumber(getColumnName("getIterationLength"), Long.class);
    private final NumberPath<Long> issueSource = createNumber(getColumnName("getIssueSource"), Long.class);
    /**
     * Excluded sprints and capacity measurement are single text columns, while PlanTeamDescription
     * holds a set of ids and an optional name. This class does no conversion between the two.
     */
    private final StringPath excludedSprints = createString(getColumnName("getExcludedSprints"));
    private final StringPath capacityMeasurement = createString(getColumnName("getCapacityMeasurement"));

    QPlanTeam(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(PlanTeamSchema.class, mediatorFactory, alias);
    }

    public NumberPath<Long> plan()
    {
        return plan;
    }

    public NumberPath<Long> team()
    {
        return team;
    }

    public StringPath schedulingMode()
    {
        return schedulingMode;
    }

    public NumberPath<Double> velocity()
    {
        return velocity;
    }

    public NumberPath<Double> weeklyHours()
    {
        return weeklyHours;
    }

    public NumberPath<Long> iterationLength()
    {
        return iterationLength;
    }

    public StringPath excludedSprints()
    {
        return excludedSprints;
    }

    public StringPath capacityMeasurement()
    {
        return capacityMeasurement;
    }

    public NumberPath<Long> issueSource()
    {
        return issueSource;
    }

    /**
     * Only a plan may own plan-team rows. Any other entity class fails the precondition with
     * IllegalArgumentException, and a QPlan gets the plan column to match rows by.
     */
    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        Preconditions.checkArgument(entity.equals(QPlan.class));
        return plan();
    }
}
