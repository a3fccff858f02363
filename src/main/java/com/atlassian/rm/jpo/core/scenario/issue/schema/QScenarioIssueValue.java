/*
 * Base Querydsl table for every scenario issue value table: it adds the scenario and item key
 * columns that tie a row to an issue, a predicate over both, and the scenario foreign key used for
 * cascading.
 */
package com.atlassian.rm.jpo.core.scenario.issue.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.scenario.schema.QScenario;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * A table of values of the scenario's issue changes, whose rows belong to the issue by scenario and item key.
 */
public class QScenarioIssueValue<T> extends ActiveObjectsRelationalPathBase<T> implements CascadingQEntity<T>
{
    private final NumberPath<Long> scenario = createNumber(getColumnName("getScenario"), Long.class);

    private final StringPath itemKey = createString(getColumnName("getItemKey"));

    QScenarioIssueValue(final Class<T> schema, final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        super(schema, mediatorFactory, mediatorFactory.getTableName(schema));
    }

    public NumberPath<Long> scenario()
    {
        return scenario;
    }

    public StringPath itemKey()
    {
        return itemKey;
    }

    /**
     * For example, of(7, "ABC") matches scenario = 7 and item key = 'ABC', which selects every row
     * of that issue in scenario 7.
     */
    public BooleanExpression of(final long scenarioId, final String itemKey)
    {
        return scenario.eq(scenarioId).and(this.itemKey.eq(itemKey));
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // Throws IllegalArgumentException for any entity other than QScenario, since the scenario
        // column is the only foreign key these tables carry.
        Preconditions.checkArgument(entity.equals(QScenario.class));
        return scenario;
    }
}
