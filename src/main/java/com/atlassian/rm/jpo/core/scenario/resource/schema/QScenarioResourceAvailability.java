/*
 * Maps the scenario resource availability table, which holds a list of availability periods for
 * each scenario resource row, each with a title, weekly hours, and start and end dates. The master
 * column points back to the owning resource row and serves both as the multi-value entity key and
 * as the cascade foreign key. Unlike the resource table it has no change flags, so the single
 * availabilitiesChanged flag on QScenarioResource is the only change flag tied to these rows.
 */
package com.atlassian.rm.jpo.core.scenario.resource.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioResourceAvailabilitySchema;
import com.atlassian.rm.jpo.core.scenario.common.sql.QMultiValueEntity;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QScenarioResourceAvailability extends ActiveObjectsRelationalPathBase<ScenarioResourceAvailabilitySchema>
        implements QMultiValueEntity<ScenarioResourceAvailabilitySchema>, CascadingQEntity<ScenarioResourceAvailabilitySchema>
{
    private final NumberPath<Long> master = createNumber(getColumnName("getMaster"), Long.class);

    private final StringPath title = createString(getColumnName("getTitle"));

    private final NumberPath<Double> weeklyHours = createNumber(getColumnName("getWeeklyHours"), Double.class);

    private final NumberPath<Long> startDate = createNumber(getColumnName("getStartDate"), Long.class);

    private final NumberPath<Long> endDate = createNumber(getColumnName("getEndDate"), Long.class);

    /**
     * Package-private, so instances come from QScenarioResourceFactory; unlike QScenarioResource,
     * this constructor declares no PersistenceException.
     */
    QScenarioResourceAvailability(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(ScenarioResourceAvailabilitySchema.class, mediatorFactory, alias);
    }

    @Override
    public NumberPath<Long> master()
    {
        return master;
    }

    public StringPath title()
    {
        return title;
    }

    public NumberPath<Double> weeklyHours()
    {
        return weeklyHours;
    }

    public NumberPath<Long> startDate()
    {
        return startDate;
    }

    public NumberPath<Long> endDate()
    {
        return endDate;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // Accepts only QScenarioResource, throwing IllegalArgumentException for any other class,
        // and returns master as the key column.
        Preconditions.checkArgument(entity.equals(QScenarioResource.class));
        return master;
    }
}
