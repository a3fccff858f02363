/*
 * Querydsl path over the excluded status category table. It exposes the category and plan columns
 * as numeric paths for the persistence class to build queries with. Instances come from the
 * factory under an alias the caller chooses, and the plan column is also the table's foreign key
 * to plans.
 */
package com.atlassian.rm.jpo.core.statuscategory.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.ExcludedStatusCategorySchema;
import com.atlassian.rm.jpo.core.plan.schema.QPlan;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.dsl.NumberPath;

public class QExcludedStatusCategory extends ActiveObjectsRelationalPathBase<ExcludedStatusCategorySchema> implements CascadingQEntity<ExcludedStatusCategorySchema>
{
    /**
     * Column names are looked up from getter names on the schema class given to super, so these
     * strings must match getStatusCategory and getPlan there.
     */
    private final NumberPath<Long> statusCategory = createNumber(getColumnName("getStatusCategory"), Long.class);
    private final NumberPath<Long> plan = createNumber(getColumnName("getPlan"), Long.class);

    QExcludedStatusCategory(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(ExcludedStatusCategorySchema.class, mediatorFactory, alias);
    }

    public NumberPath<Long> statusCategory()
    {
        return statusCategory;
    }

    public NumberPath<Long> plan()
    {
        return plan;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // Plans are the only entity with a key here; passing any other class makes Guava's check
        // throw IllegalArgumentException.
        Preconditions.checkArgument(entity.equals(QPlan.class));
        return plan();
    }
}
