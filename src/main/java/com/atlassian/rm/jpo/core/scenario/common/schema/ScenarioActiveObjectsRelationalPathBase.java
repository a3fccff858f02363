/*
 * Supplies the columns every scenario change table shares: owning scenario, item key, combined
 * key, scenario type, and the time and user of the last change. Each column is bound to the column
 * of the schema getter of that name. Subclasses list their own columns through
 * getAdditionalColumns and their change flags through getAllChangeColumns, so generic code can
 * work on any such table through QScenarioEntity.
 */
package com.atlassian.rm.jpo.core.scenario.common.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ActiveObjectsRelationalPathBase;
import com.atlassian.rm.jpo.core.scenario.common.sql.QScenarioEntity;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * A table of scenario changes, whose schema extends ScenarioEntitySchema for the columns every such table has.
 */
public abstract class ScenarioActiveObjectsRelationalPathBase<T> extends ActiveObjectsRelationalPathBase<T> implements QScenarioEntity<T>
{
    /**
     * These paths are created as the fields initialise, right after the super constructor returns,
     * from the schema getter names given as strings; renaming a schema getter means changing its
     * string here.
     */
    private final NumberPath<Long> scenario = createNumber(getColumnName("getScenario"), Long.class);

    private final StringPath itemKey = createString(getColumnName("getItemKey"));

    /**
     * combinedKey is a separate string column beside itemKey; this class never derives one from
     * the other.
     */
    private final StringPath combinedKey = createString(getColumnName("getCombinedKey"));

    private final StringPath scenarioType = createString(getColumnName("getScenarioType"));

    private final NumberPath<Long> lastChangeTimestamp = createNumber(getColumnName("getLastChangeTimestamp"), Long.class);

    private final StringPath lastChangeUser = createString(getColumnName("getLastChangeUser"));

    protected ScenarioActiveObjectsRelationalPathBase(final Class<T> schema, final ActiveObjectsMediatorFactory mediatorFactory,
                                                      final String alias) throws NoSuchMethodException
    {
        super(schema, mediatorFactory, alias);
    }

    /**
     * The table's columns beyond the ones every scenario table has.
     */
    public abstract Path[] getAdditionalColumns();

    @Override
    public NumberPath<Long> scenario()
    {
        return scenario;
    }

    @Override
    public StringPath itemKey()
    {
        return itemKey;
    }

    @Override
    public StringPath combinedKey()
    {
        return combinedKey;
    }

    @Override
    public StringPath scenarioType()
    {
        return scenarioType;
    }

    @Override
    public NumberPath<Long> lastChangeTimestamp()
    {
        return lastChangeTimestamp;
    }

    @Override
    public StringPath lastChangeUser()
    {
        return lastChangeUser;
    }
}
