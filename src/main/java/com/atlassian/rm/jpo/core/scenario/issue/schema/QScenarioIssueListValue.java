/*
 * Querydsl table with a single value column beside the inherited scenario and item key, so each
 * row adds one value to an issue's list.
 */
package com.atlassian.rm.jpo.core.scenario.issue.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.querydsl.core.types.dsl.SimplePath;

/**
 * A table of one value a row: the issue's labels, components or resources in a scenario.
 */
public class QScenarioIssueListValue<T, V> extends QScenarioIssueValue<T>
{
    private final SimplePath<V> value;

    QScenarioIssueListValue(final Class<T> schema, final String valueGetter, final Class<V> valueType,
                            final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        super(schema, mediatorFactory);
        // Built in the constructor rather than a field initializer, because the column's getter
        // name and type come from the caller.
        this.value = createSimple(getColumnName(valueGetter), valueType);
    }

    public SimplePath<V> value()
    {
        return value;
    }
}
