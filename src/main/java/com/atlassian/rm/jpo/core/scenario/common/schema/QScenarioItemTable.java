/*
 * Describes a scenario table that has only the common scenario columns and nothing per field.
 */
package com.atlassian.rm.jpo.core.scenario.common.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanExpression;

/**
 * A table of scenario changes read by its item keys alone.
 */
public class QScenarioItemTable<T> extends ScenarioActiveObjectsRelationalPathBase<T>
{
    public QScenarioItemTable(final Class<T> schema, final ActiveObjectsMediatorFactory mediatorFactory, final String alias)
            throws NoSuchMethodException
    {
        super(schema, mediatorFactory, alias);
    }

    @Override
    public Path[] getAdditionalColumns()
    {
        // No columns beyond the common ones, and no per-field change flags to check.
        return new Path[0];
    }

    @Override
    public BooleanExpression[] getAllChangeColumns()
    {
        return new BooleanExpression[0];
    }
}
