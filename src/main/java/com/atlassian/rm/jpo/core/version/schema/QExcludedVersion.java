/*
 * Querydsl path for the excluded-version table, exposing its version and plan columns as number
 * paths that queries select and filter on. It also acts as a cascading entity whose only parent
 * table is the plan table.
 */
package com.atlassian.rm.jpo.core.version.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.ExcludedVersionSchema;
import com.atlassian.rm.jpo.core.plan.schema.QPlan;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.dsl.NumberPath;

public class QExcludedVersion extends ActiveObjectsRelationalPathBase<ExcludedVersionSchema> implements CascadingQEntity<ExcludedVersionSchema>
{
    private final NumberPath<Long> version = createNumber(getColumnName("getVersion"), Long.class);
    private final NumberPath<Long> plan = createNumber(getColumnName("getPlan"), Long.class);

    /**
     * Package-private, so it is built through QExcludedVersionFactory, which supplies the alias.
     */
    QExcludedVersion(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(ExcludedVersionSchema.class, mediatorFactory, alias);
    }

    public NumberPath<Long> version()
    {
        return version;
    }

    public NumberPath<Long> plan()
    {
        return plan;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // Only QPlan is accepted, because the plan column is this table's sole foreign key here.
        // Guava's checkArgument throws IllegalArgumentException for any other entity class.
        Preconditions.checkArgument(entity.equals(QPlan.class));
        return plan();
    }
}
