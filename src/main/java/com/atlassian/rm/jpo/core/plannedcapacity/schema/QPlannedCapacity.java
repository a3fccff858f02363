/*
 * QueryDSL path for the planned capacity table, mapping the plan, team, iteration and capacity
 * columns named after getters of PlannedCapacitySchema. Only the plan column has an accessor. That
 * column also serves as the foreign key when a plan's rows are cascaded.
 */
package com.atlassian.rm.jpo.core.plannedcapacity.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.PlannedCapacitySchema;
import com.atlassian.rm.jpo.core.plan.schema.QPlan;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QPlannedCapacity extends ActiveObjectsRelationalPathBase<PlannedCapacitySchema> implements CascadingQEntity<PlannedCapacitySchema>
{
    private final NumberPath<Long> plan = createNumber(getColumnName("getPlan"), Long.class);
    private final NumberPath<Long> team = createNumber(getColumnName("getTeam"), Long.class);
    private final StringPath iteration = createString(getColumnName("getIteration"));
    private final NumberPath<Double> capacity = createNumber(getColumnName("getCapacity"), Double.class);

    /**
     * Package-private and built by QPlannedCapacityFactory, which turns the declared
     * NoSuchMethodException into an unchecked exception.
     */
    QPlannedCapacity(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(PlannedCapacitySchema.class, mediatorFactory, alias);
    }

    public NumberPath<Long> plan()
    {
        return plan;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // Any class other than QPlan fails this precondition with IllegalArgumentException.
        Preconditions.checkArgument(entity.equals(QPlan.class));
        return plan();
    }
}
