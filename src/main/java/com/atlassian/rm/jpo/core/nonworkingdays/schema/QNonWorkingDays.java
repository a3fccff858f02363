/*
 * Querydsl table model for non-working day ranges, with column names taken from
 * NonWorkingDaysSchema getters. Each row links a titled start and end to a plan through the planId
 * column. getFkFor exposes that column to cascading code.
 */
package com.atlassian.rm.jpo.core.nonworkingdays.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.NonWorkingDaysSchema;
import com.atlassian.rm.jpo.core.plan.schema.QPlan;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QNonWorkingDays extends ActiveObjectsRelationalPathBase<NonWorkingDaysSchema> implements CascadingQEntity<NonWorkingDaysSchema>
{
    private final NumberPath<Long> planId = createNumber(getColumnName("getPlanId"), Long.class);
    private final StringPath title = createString(getColumnName("getTitle"));
    private final NumberPath<Long> start = createNumber(getColumnName("getStart"), Long.class);
    private final NumberPath<Long> end = createNumber(getColumnName("getEnd"), Long.class);

    QNonWorkingDays(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(NonWorkingDaysSchema.class, mediatorFactory, alias);
    }

    public NumberPath<Long> planId()
    {
        return planId;
    }

    public StringPath title()
    {
        return title;
    }

    public NumberPath<Long> start()
    {
        return start;
    }

    public NumberPath<Long> end()
    {
        return end;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        Preconditions.checkArgument(entity.equals(QPlan.class));
        // The plan is the only parent accepted. Any other entity class fails with
        // IllegalArgumentException.
        return planId();
    }
}
