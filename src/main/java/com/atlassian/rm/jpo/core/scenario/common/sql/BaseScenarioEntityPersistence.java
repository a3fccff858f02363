/*
 * Gives one entity type's scenario table its full set of scenario roles: reading rows, reverting,
 * clearing columns, deleting, rewriting foreign keys and converting added items to updated. Most
 * roles pass straight to a ScenarioModifyPersistence that the factory builds in the constructor.
 * That object receives this instance twice, once as its configuration, so the table, foreign keys
 * and subclass column writing it gets from here steer what it does. Subclasses supply toEntity and
 * use setField and getField to keep each value paired with its changed flag.
 */
package com.atlassian.rm.jpo.core.scenario.common.sql;

import com.atlassian.rm.common.basics.persistence.PersistenceException;
import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.DeletePersistence;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityPersistence;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioItemDeletePersistence;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioItemForeignKeyPersistence;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioRevertRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.data.ScenarioChangeSequence;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.querydsl.core.dml.StoreClause;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.ComparableExpressionBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * The scenario persistence of one entity type, in all the roles the scenario engine asks of it, over its own
 * ScenarioModifyPersistence.
 */
public abstract class BaseScenarioEntityPersistence<TEntity extends ScenarioEntity, TDescription, TQEntity extends QScenarioEntity<?>>
        implements ScenarioModifyPersistenceConfiguration<TEntity, TDescription, TQEntity>, ScenarioCascadingRevertPersistence,
        ScenarioItemDeletePersistence, ScenarioItemForeignKeyPersistence,
        ScenarioItemConvertPersistence<TDescription, ScenarioModifyCallback>, ScenarioEntityPersistence<TEntity>
{
    /**
     * Protected so subclasses can expose add, update and delete with their own request types over
     * the same modify persistence.
     */
    protected final ScenarioModifyPersistence<TEntity, TDescription, TQEntity, ScenarioModifyCallback> modifyPersistence;
    private final Class<TEntity> entityType;
    private final TQEntity table;
    /**
     * Columns elsewhere that refer to this entity, handed out through getForeignKeys.
     */
    private final List<ScenarioForeignKey> foreignKeys;

    /**
     * @param dependents the deletes of the tables whose rows belong to rows of this table
     * @param foreignKeys the columns of other scenario tables that refer to this entity
     */
    protected BaseScenarioEntityPersistence(final ScenarioModifyPersistenceFactory factory, final Class<TEntity> entityType,
                                            final TQEntity table, final List<DeletePersistence> dependents,
                                            final List<ScenarioForeignKey> foreignKeys)
    {
        // The factory builds the delete persistence from the table and its dependents before the
        // work is passed to the other constructor.
        this(factory, entityType, table, factory.createDeletePersistence(table, dependents), foreignKeys);
    }

    /**
     * @param deletePersistence deletes a row of the table together with what belongs to it
     */
    protected BaseScenarioEntityPersistence(final ScenarioModifyPersistenceFactory factory, final Class<TEntity> entityType,
                                            final TQEntity table, final DeletePersistence deletePersistence,
                                            final List<ScenarioForeignKey> foreignKeys)
    {
        this.entityType = entityType;
        this.table = table;
        this.foreignKeys = foreignKeys;
        // Runs after the table, entity type and foreign keys are set, since the factory receives
        // this instance and may read them through it; fields of a subclass are still unset at this
        // point.
        this.modifyPersistence = factory.create(this, deletePersistence, this);
    }

    /**
     * The entity of a row of the table, read with all its columns.
     */
    protected abstract TEntity toEntity(ConnectionAdapter connection, Tuple row) throws Exception;

    /**
     * Sets a changed field with its changed flag; an unchanged field keeps what the row holds.
     */
    protected static <T> void setField(final StoreClause<?> clause, final ScenarioField<T> field, final Path<T> column,
                                       final BooleanPath changedColumn)
    {
        // An unchanged field writes nothing, so an update leaves both column and flag as stored; a
        // changed field with an empty value writes null and still sets the flag, recording a
        // change to no value.
        if (field.isChanged())
        {
            clause.set(column, field.getValue().orElse(null)).set(changedColumn, true);
        }
    }

    protected static <T> ScenarioField<T> getField(final Tuple row, final Path<T> column, final BooleanPath changedColumn)
    {
        // Boolean.TRUE.equals reads a null flag as unchanged instead of throwing; a changed field
        // may carry a null value when the column is null.
        return Boolean.TRUE.equals(row.get(changedColumn)) ? ScenarioField.createChanged(row.get(column)) : ScenarioField.createUnchanged();
    }

    @Override
    public TQEntity getTable()
    {
        return table;
    }

    @Override
    public Class<TEntity> getEntityType()
    {
        return entityType;
    }

    @Override
    public List<ScenarioForeignKey> getForeignKeys()
    {
        return foreignKeys;
    }

    @Override
    public List<MultiValueForeignKey> getMultiValueForeignKeys()
    {
        // No multi-value columns refer to this entity here; a subclass that has them overrides
        // this.
        return List.of();
    }

    @Override
    public List<TEntity> getScenarioEntities(final ConnectionAdapter connection, final long scenarioId, final Collection<String> itemKeys)
            throws Exception
    {
        final List<TEntity> entities = new ArrayList<>();
        // An empty key list returns before any query is run.
        if (itemKeys.isEmpty())
        {
            return entities;
        }
        // Selects every column the table declares, for the given keys only, ordered by row id so
        // repeated calls give the same order; keys with no row in the scenario are simply absent.
        for (final Tuple row : connection.query().select(table.getColumns().toArray(new Expression<?>[0])).from(table)
                .where(table.scenario().eq(scenarioId), table.itemKey().in(itemKeys)).orderBy(table.id().asc()).fetch())
        {
            entities.add(toEntity(connection, row));
        }
        return entities;
    }

    /**
     * Same read as getScenarioEntities, without the key filter, so every row of the scenario comes
     * back.
     */
    public List<TEntity> getAll(final ConnectionAdapter connection, final long scenarioId) throws Exception
    {
        final List<TEntity> entities = new ArrayList<>();
        for (final Tuple row : connection.query().select(table.getColumns().toArray(new Expression<?>[0])).from(table)
                .where(table.scenario().eq(scenarioId)).orderBy(table.id().asc()).fetch())
        {
            entities.add(toEntity(connection, row));
        }
        return entities;
    }

    @Override
    public boolean checkSignificance(final ConnectionAdapter connection, final long scenarioId, final String itemKey)
    {
        return modifyPersistence.checkSignificanceOnTableRow(connection, scenarioId, itemKey);
    }

    @Override
    public ScenarioOperationResult revert(final ConnectionAdapter connection, final BatchScenarioRevertRequest revertRequest) throws Exception
    {
        return modifyPersistence.revert(connection, revertRequest);
    }

    @Override
    public <T extends Comparable> ScenarioOperationResult clearColumn(final ConnectionAdapter connection, final Path<T> path,
                                                                      final ComparableExpressionBase<T> expression, final T value,
                                                                      final Optional<BooleanPath> changedColumn, final Scenario scenario,
                                                                      final boolean forceInsignificance) throws Exception
    {
        return modifyPersistence.clearColumn(connection, path, expression, value, changedColumn, scenario, forceInsignificance);
    }

    @Override
    public <T extends Comparable> ScenarioOperationResult clearMultiValue(final ConnectionAdapter connection, final QMultiValueEntity<?> multiValueTable,
                                                                          final Path<T> path, final ComparableExpressionBase<T> expression,
                                                                          final T value, final Optional<BooleanPath> masterChangedColumn,
                                                                          final Scenario scenario, final boolean forceInsignificance)
            throws Exception
    {
        return modifyPersistence.clearMultiValue(connection, multiValueTable, path, expression, value, masterChangedColumn, scenario,
                forceInsignificance);
    }

    @Override
    public ScenarioOperationResult delete(final ConnectionAdapter connection, final long scenarioId, final String itemKey) throws Exception
    {
        return modifyPersistence.delete(connection, scenarioId, itemKey);
    }

    @Override
    public ScenarioChangeSequence updateForeignKeys(final ConnectionAdapter connection, final long scenarioId, final String itemKey,
                                                    final String newItemKey)
    {
        // Foreign key rewrites return the change numbers they produced, so the caller can merge
        // them into its own sequence with incorporate.
        return modifyPersistence.updateForeignKeys(connection, scenarioId, itemKey, newItemKey);
    }

    @Override
    public ScenarioChangeSequence nullifyForeignKeys(final ConnectionAdapter connection, final long scenarioId, final String itemKey)
    {
        return modifyPersistence.nullifyForeignKeys(connection, scenarioId, itemKey);
    }

    @Override
    public ScenarioOperationResult convertToUpdated(final ConnectionAdapter connection, final long scenarioId, final String itemKey,
                                                    final Long generatedItemId, final TDescription description,
                                                    final Optional<ScenarioModifyCallback> callback) throws PersistenceException
    {
        // Passes on the generated item id and the description, so the subclass's column writing
        // shapes the converted row.
        return modifyPersistence.convertToUpdated(connection, scenarioId, itemKey, generatedItemId, description, callback);
    }
}
