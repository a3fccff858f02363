/*
 * Maps the member-availability table to QueryDSL paths for its member id, title, weekly hours,
 * start date and end date columns. Each path is resolved once from a ResourceAvailabilitySchema
 * getter name and returned unchanged by its accessor. As a CascadingQEntity, it reports through
 * getFkFor the member id column that ties each availability row to its member.
 */
package com.atlassian.rm.teams.core.resource.availability.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.teams.core.common.schema.tables.ResourceAvailabilitySchema;
import com.atlassian.rm.teams.core.resource.schema.QResource;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QResourceAvailability extends ActiveObjectsRelationalPathBase<ResourceAvailabilitySchema> implements CascadingQEntity<ResourceAvailabilitySchema>
{
    private final NumberPath<Long> resourceId = createNumber(getColumnName("getResourceId"), Long.class);

    private final StringPath title = createString(getColumnName("getTitle"));

    /**
     * Stored as a Double, so a value such as 37.5 weekly hours keeps its fraction.
     */
    private final NumberPath<Double> weeklyHours = createNumber(getColumnName("getWeeklyHours"), Double.class);

    private final NumberPath<Long> startDate = createNumber(getColumnName("getStartDate"), Long.class);

    private final NumberPath<Long> endDate = createNumber(getColumnName("getEndDate"), Long.class);

    QResourceAvailability(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(ResourceAvailabilitySchema.class, mediatorFactory, alias);
    }

    public NumberPath<Long> resourceId()
    {
        return resourceId;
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
        // Only QResource itself passes the exact equals test. Any other class, QResourceForSelect
        // included, makes checkArgument throw IllegalArgumentException.
        Preconditions.checkArgument(entity.equals(QResource.class));
        return resourceId;
    }
}
