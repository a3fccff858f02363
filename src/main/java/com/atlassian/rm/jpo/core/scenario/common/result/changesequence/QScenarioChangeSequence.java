/*
 * Describes the change sequence table for QueryDSL queries through typed paths for the scenario
 * id, target type name, item key and change number. Each path is bound to the column of the schema
 * getter with the matching name. Rows hang off a scenario, and getFkFor names the scenario column
 * as the key that ties them to the scenario table.
 */
package com.atlassian.rm.jpo.core.scenario.common.result.changesequence;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.common.persistence.CascadingQEntity;
import com.atlassian.rm.common.persistence.QEntity;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioChangeSequenceSchema;
import com.atlassian.rm.jpo.core.scenario.schema.QScenario;
import com.google.common.base.Preconditions;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

public class QScenarioChangeSequence extends ActiveObjectsRelationalPathBase<ScenarioChangeSequenceSchema>
        implements CascadingQEntity<ScenarioChangeSequenceSchema>
{
    /**
     * Column names are looked up by getter name, so renaming a getter of
     * ScenarioChangeSequenceSchema means changing the string here too.
     */
    private final NumberPath<Long> scenario = createNumber(getColumnName("getScenario"), Long.class);

    private final StringPath targetType = createString(getColumnName("getTargetType"));

    private final StringPath itemKey = createString(getColumnName("getItemKey"));

    private final NumberPath<Long> changeNumber = createNumber(getColumnName("getChangeNumber"), Long.class);

    public QScenarioChangeSequence(final ActiveObjectsMediatorFactory mediatorFactory, final String alias) throws NoSuchMethodException
    {
        super(ScenarioChangeSequenceSchema.class, mediatorFactory, alias);
    }

    public NumberPath<Long> scenario()
    {
        return scenario;
    }

    public StringPath targetType()
    {
        return targetType;
    }

    public StringPath itemKey()
    {
        return itemKey;
    }

    public NumberPath<Long> changeNumber()
    {
        return changeNumber;
    }

    @Override
    public NumberPath<Long> getFkFor(final Class<? extends QEntity> entity)
    {
        // Only the scenario table is a parent of this one; asking for any other entity's key
        // throws IllegalArgumentException.
        Preconditions.checkArgument(entity.equals(QScenario.class));
        return scenario;
    }
}
