/*
 * Querydsl table model for the issue source table, built on the ActiveObjects-backed path base,
 * with column names taken from IssueSourceSchema getters. QIssueSourceFactory creates it under an
 * alias. Queries then use the type, query, plan and conversion-factor paths, and cascading code
 * asks getFkFor for the column that links a source to its plan.
 */
package com.atlassian.rm.jpo.core.issuesource.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.IssueSourceSchema;
import com.atlassian.rm.jpo.core.plan.schema.QPlan;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QIssueSource extends ActiveObjectsRelationalPathBase<IssueSourceSchema> implements CascadingQEntity<IssueSourceSchema>
{
    /**
     * Columns are looked up by the schema getter name given as a string. Renaming a getter in
     * IssueSourceSchema means changing the matching string here.
     */
    private final StringPath type = createString(getColumnName("getType"));
    private final StringPath query = createString(getColumnName("getQuery"));
    private final NumberPath<Long> plan = createNumber(getColumnName("getPlan"), Long.class);
    private final NumberPath<Double> conversionFactor = createNumber(getColumnName("getConversionFactor"), Double.class);

    QIssueSource(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(IssueSourceSchema.class, mediatorFactory, alias);
    }

    public StringPath type()
    {
        return type;
    }

    public StringPath query()
    {
        return query;
    }

    public NumberPath<Long> plan()
    {
        return plan;
    }

    public NumberPath<Double> conversionFactor()
    {
        return conversionFactor;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // A plan is the only parent accepted. Passing any other entity class makes checkArgument
        // throw IllegalArgumentException.
        Preconditions.checkArgument(entity.equals(QPlan.class));
        return plan();
    }

    /**
     * The source's own columns, the plan column included; a joined plan's columns are not among them.
     */
    public Expression<?>[] getColumnsWithoutFk()
    {
        return all();
    }
}
