/*
 * Querydsl path for the plan-version table under the fixed alias planVersion, exposing its plan,
 * version and cross-project version columns as number paths.
 */
package com.atlassian.rm.jpo.core.version.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.common.schema.tables.PlanVersionSchema;
import com.querydsl.core.types.dsl.NumberPath;

public class QPlanVersion extends ActiveObjectsRelationalPathBase<PlanVersionSchema>
{
    private final NumberPath<Long> plan = createNumber(getColumnName("getPlan"), Long.class);
    private final NumberPath<Long> version = createNumber(getColumnName("getVersion"), Long.class);
    private final NumberPath<Long> xProjectVersion = createNumber(getColumnName("getXProjectVersion"), Long.class);

    /**
     * This constructor is public, unlike the one in QExcludedVersion, and any
     * NoSuchMethodException from the base class reaches the caller unchanged.
     */
    public QPlanVersion(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        // The alias is fixed, so every use of an instance in one query refers to the same table
        // alias.
        super(PlanVersionSchema.class, mediatorFactory, "planVersion");
    }

    public NumberPath<Long> plan()
    {
        return plan;
    }

    public NumberPath<Long> version()
    {
        return version;
    }

    public NumberPath<Long> xProjectVersion()
    {
        return xProjectVersion;
    }
}
