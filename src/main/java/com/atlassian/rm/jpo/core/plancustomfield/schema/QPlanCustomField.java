/*
 * QueryDSL path for the plan custom field table, where getColumnName finds each column's name from
 * a getter of PlanCustomFieldSchema. It gives access to the plan, custom field id and
 * filtering-allowed columns. As a cascading entity it reports the plan column as its only foreign
 * key.
 */
package com.atlassian.rm.jpo.core.plancustomfield.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.PlanCustomFieldSchema;
import com.atlassian.rm.jpo.core.plan.schema.QPlan;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.NumberPath;

public class QPlanCustomField extends ActiveObjectsRelationalPathBase<PlanCustomFieldSchema> implements CascadingQEntity<PlanCustomFieldSchema>
{
    /**
     * These initialisers run after the super constructor has finished, so the base class is
     * already set up when getColumnName is called.
     */
    private final NumberPath<Long> plan = createNumber(getColumnName("getPlan"), Long.class);
    private final NumberPath<Long> customFieldId = createNumber(getColumnName("getCustomFieldId"), Long.class);
    private final BooleanPath filteringAllowed = createBoolean(getColumnName("getFilteringAllowed"));

    /**
     * Package-private, so instances come from QPlanCustomFieldFactory, which turns the declared
     * NoSuchMethodException into an unchecked exception.
     */
    QPlanCustomField(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(PlanCustomFieldSchema.class, mediatorFactory, alias);
    }

    public NumberPath<Long> plan()
    {
        return plan;
    }

    public NumberPath<Long> customFieldId()
    {
        return customFieldId;
    }

    public BooleanPath filteringAllowed()
    {
        return filteringAllowed;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // Only QPlan is accepted here, and any other entity class fails with
        // IllegalArgumentException before the plan column is returned.
        Preconditions.checkArgument(entity.equals(QPlan.class));
        return plan();
    }
}
