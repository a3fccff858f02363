/*
 * Maps the scenario table itself, exposing its plan id, title, description and color columns as
 * Querydsl paths. The resource and skill tables point to it, and their getFkFor accepts QScenario
 * as the only parent. QScenarioFactory creates the one instance.
 */
package com.atlassian.rm.jpo.core.scenario.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioSchema;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QScenario extends ActiveObjectsRelationalPathBase<ScenarioSchema>
{
    private final NumberPath<Long> planId = createNumber(getColumnName("getPlanId"), Long.class);

    private final StringPath title = createString(getColumnName("getTitle"));

    private final StringPath description = createString(getColumnName("getDescription"));

    private final StringPath color = createString(getColumnName("getColor"));

    /**
     * Package-private, so code outside this package gets the table through QScenarioFactory.
     */
    QScenario(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(ScenarioSchema.class, mediatorFactory, alias);
    }

    public NumberPath<Long> planId()
    {
        return planId;
    }

    public StringPath title()
    {
        return title;
    }

    public StringPath description()
    {
        return description;
    }

    public StringPath color()
    {
        return color;
    }
}
