/*
 * Querydsl columns of a skill distribution table: each row gives one skill item key and its weight
 * for an issue by scenario and item key. The schema type parameter lets the same columns serve
 * both the current and the original distribution tables, and the factory builds one of each.
 */
package com.atlassian.rm.jpo.core.scenario.issue.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioIssueDistributionSchema;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * The skill weights of an issue's estimate distribution, or of its original one, in a scenario.
 */
public class QScenarioIssueDistribution<T extends ScenarioIssueDistributionSchema> extends QScenarioIssueValue<T>
{
    private final StringPath skillItemKey = createString(getColumnName("getSkillItemKey"));

    private final NumberPath<Double> weight = createNumber(getColumnName("getWeight"), Double.class);

    QScenarioIssueDistribution(final Class<T> schema, final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        super(schema, mediatorFactory);
    }

    public StringPath skillItemKey()
    {
        return skillItemKey;
    }

    public NumberPath<Double> weight()
    {
        return weight;
    }
}
