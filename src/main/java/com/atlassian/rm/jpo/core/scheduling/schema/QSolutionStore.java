/*
 * Maps the solution store table: plan, optional scenario, the solution JSON and its creation time.
 * The constructor is package-private, so instances come from QSolutionStoreFactory, and getFkFor
 * ties rows to the plan table only.
 */
package com.atlassian.rm.jpo.core.scheduling.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.SolutionStoreSchema;
import com.atlassian.rm.jpo.core.plan.schema.QPlan;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QSolutionStore extends ActiveObjectsRelationalPathBase<SolutionStoreSchema> implements CascadingQEntity<SolutionStoreSchema>
{
    private final NumberPath<Long> plan = createNumber(getColumnName("getPlan"), Long.class);
    /**
     * Null on plan-level rows; CalculationRetrievalService matches an absent scenario id with
     * isNull on this column.
     */
    private final NumberPath<Long> scenario = createNumber(getColumnName("getScenario"), Long.class);
    private final StringPath solution = createString(getColumnName("getSolution"));
    /**
     * The creation time by which reads order rows newest first and which storedAfter is compared
     * against strictly.
     */
    private final NumberPath<Long> created = createNumber(getColumnName("getCreated"), Long.class);

    QSolutionStore(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(SolutionStoreSchema.class, mediatorFactory, alias);
    }

    public NumberPath<Long> plan()
    {
        return plan;
    }

    public NumberPath<Long> scenario()
    {
        return scenario;
    }

    public StringPath solution()
    {
        return solution;
    }

    public NumberPath<Long> created()
    {
        return created;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // Any class but QPlan makes checkArgument throw IllegalArgumentException, so the plan
        // column is the key returned.
        Preconditions.checkArgument(entity.equals(QPlan.class));
        return plan();
    }
}
