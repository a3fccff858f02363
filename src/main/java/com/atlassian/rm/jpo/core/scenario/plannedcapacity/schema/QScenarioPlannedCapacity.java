/*
 * Querydsl table model for planned capacity rows, adding team, iteration, capacity, changed flag,
 * team key, scheduling mode and planning unit to the scenario columns of the base class. Each
 * column is looked up from a ScenarioPlannedCapacitySchema getter name. getAdditionalColumns lists
 * every extra column, while getAllChangeColumns lists only the capacity flag. So capacity is the
 * one field whose change is tracked; the other values are stored as given.
 */
package com.atlassian.rm.jpo.core.scenario.plannedcapacity.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioPlannedCapacitySchema;
import com.atlassian.rm.jpo.core.scenario.common.schema.ScenarioActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.scenario.schema.QScenario;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QScenarioPlannedCapacity extends ScenarioActiveObjectsRelationalPathBase<ScenarioPlannedCapacitySchema>
        implements CascadingQEntity<ScenarioPlannedCapacitySchema>
{
    /**
     * team has no public accessor, so it is reachable only through getAdditionalColumns.
     */
    private final NumberPath<Long> team = createNumber(getColumnName("getTeam"), Long.class);
    private final StringPath iteration = createString(getColumnName("getIteration"));
    /**
     * capacity and capacityChanged are a pair: the service's set and get helpers write and read
     * them together as one ScenarioField.
     */
    private final NumberPath<Double> capacity = createNumber(getColumnName("getCapacity"), Double.class);
    private final BooleanPath capacityChanged = createBoolean(getColumnName("isCapacityChanged"));
    private final StringPath teamKey = createString(getColumnName("getTeamKey"));
    private final StringPath schedulingMode = createString(getColumnName("getSchedulingMode"));
    private final StringPath planningUnit = createString(getColumnName("getPlanningUnit"));

    /**
     * Package-private, so instances come from QScenarioPlannedCapacityFactory.
     */
    QScenarioPlannedCapacity(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(ScenarioPlannedCapacitySchema.class, mediatorFactory, alias);
    }

    public StringPath iteration()
    {
        return iteration;
    }

    public NumberPath<Double> capacity()
    {
        return capacity;
    }

    public BooleanPath capacityChanged()
    {
        return capacityChanged;
    }

    public StringPath teamKey()
    {
        return teamKey;
    }

    public StringPath schedulingMode()
    {
        return schedulingMode;
    }

    public StringPath planningUnit()
    {
        return planningUnit;
    }

    /**
     * Only QScenario is accepted; any other class makes checkArgument throw
     * IllegalArgumentException. The foreign key returned is the inherited scenario() column.
     */
    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        Preconditions.checkArgument(entity.equals(QScenario.class));
        return scenario();
    }

    @Override
    public Path[] getAdditionalColumns()
    {
        return new Path[] { team, iteration, capacity, capacityChanged, teamKey, schedulingMode, planningUnit };
    }

    /**
     * The capacity flag is the only change column of this table.
     */
    @Override
    public BooleanExpression[] getAllChangeColumns()
    {
        return new BooleanExpression[] { capacityChanged };
    }
}
