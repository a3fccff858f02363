/*
 * Querydsl path over the excluded-status table, giving the persistence class the status and plan
 * columns as numeric paths for its deletes, inserts and selects. Instances come from the factory
 * under an alias the caller chooses, and the plan column doubles as the table's foreign key to
 * plans.
 */
package com.atlassian.rm.jpo.core.status.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.ExcludedStatusSchema;
import com.atlassian.rm.jpo.core.plan.schema.QPlan;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.dsl.NumberPath;

public class QExcludedStatus extends ActiveObjectsRelationalPathBase<ExcludedStatusSchema> implements CascadingQEntity<ExcludedStatusSchema>
{
    /**
     * Columns are found by getter names of the schema class passed to super, so these strings must
     * match getStatus and getPlan on that schema.
     */
    private final NumberPath<Long> status = createNumber(getColumnName("getStatus"), Long.class);
    private final NumberPath<Long> plan = createNumber(getColumnName("getPlan"), Long.class);

    QExcludedStatus(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(ExcludedStatusSchema.class, mediatorFactory, alias);
    }

    public NumberPath<Long> status()
    {
        return status;
    }

    public NumberPath<Long> plan()
    {
        return plan;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // QPlan is the only entity this table has a foreign key for; any other class makes Guava's
        // check throw IllegalArgumentException.
        Preconditions.checkArgument(entity.equals(QPlan.class));
        return plan();
    }
}
