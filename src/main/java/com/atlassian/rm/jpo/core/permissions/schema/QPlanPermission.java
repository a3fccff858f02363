/*
 * Describes the plan permission table as QueryDSL paths: a plan foreign key, a holder type, a
 * holder key and an integer permission. Each column name is looked up from a getter name on
 * PlanPermissionSchema. As a CascadingQEntity it reports which column links a row to its plan. The
 * constructor is package-private and needs an alias, so other packages get instances from
 * QPlanPermissionFactory.
 */
package com.atlassian.rm.jpo.core.permissions.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.PlanPermissionSchema;
import com.atlassian.rm.jpo.core.plan.schema.QPlan;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QPlanPermission extends ActiveObjectsRelationalPathBase<PlanPermissionSchema> implements CascadingQEntity<PlanPermissionSchema>
{
    /**
     * These initialisers run after the super constructor has finished, so the base class is set up
     * before getColumnName is called.
     */
    private final NumberPath<Long> plan = createNumber(getColumnName("getPlan"), Long.class);
    private final StringPath holderType = createString(getColumnName("getHolderType"));
    private final StringPath holderKey = createString(getColumnName("getHolderKey"));
    private final NumberPath<Integer> permission = createNumber(getColumnName("getPermission"), Integer.class);

    QPlanPermission(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(PlanPermissionSchema.class, mediatorFactory, alias);
    }

    public NumberPath<Long> plan()
    {
        return plan;
    }

    public StringPath holderType()
    {
        return holderType;
    }

    public StringPath holderKey()
    {
        return holderKey;
    }

    public NumberPath<Integer> permission()
    {
        return permission;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // Only QPlan is accepted, because the plan column is this table's only link; any other
        // entity class makes Preconditions throw IllegalArgumentException.
        Preconditions.checkArgument(entity.equals(QPlan.class));
        return plan();
    }
}
