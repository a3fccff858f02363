/*
 * Querydsl table model for excluded issue types. Each row pairs an issue type id with a plan id,
 * and column names come from ExcludedIssueTypeSchema getters. ExcludedIssueTypePersistence reads
 * and writes through these paths and filters on the plan path.
 */
package com.atlassian.rm.jpo.core.issuetypes.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.ExcludedIssueTypeSchema;
import com.atlassian.rm.jpo.core.plan.schema.QPlan;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.dsl.NumberPath;

public class QExcludedIssueType extends ActiveObjectsRelationalPathBase<ExcludedIssueTypeSchema> implements CascadingQEntity<ExcludedIssueTypeSchema>
{
    private final NumberPath<Long> issueType = createNumber(getColumnName("getIssueType"), Long.class);
    private final NumberPath<Long> plan = createNumber(getColumnName("getPlan"), Long.class);

    QExcludedIssueType(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(ExcludedIssueTypeSchema.class, mediatorFactory, alias);
    }

    public NumberPath<Long> issueType()
    {
        return issueType;
    }

    public NumberPath<Long> plan()
    {
        return plan;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // A plan is the only parent accepted. Any other entity class fails with
        // IllegalArgumentException.
        Preconditions.checkArgument(entity.equals(QPlan.class));
        return plan();
    }
}
