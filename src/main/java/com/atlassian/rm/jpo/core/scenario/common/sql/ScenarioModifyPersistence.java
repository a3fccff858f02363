/*
 * Writes scenario rows for one entity table: adding virtual items, upserting updates, marking or
 * reverting deletions, converting ADDED rows to UPDATED, and clearing or repointing foreign keys
 * that reference an item. Each write that stores item data stamps scenario, item key, combined
 * key, change time and user through setColumnValuesInternal. Writes then bump the per-item change
 * sequence through the change sequence service and return a ScenarioOperationResult that pairs a
 * change count with that sequence. Overloads without a connection open one through the
 * DatabaseProvider and delegate to the overload that takes a connection. Reverting an ADDED item
 * cascades over the configured foreign keys, clearing the columns that point at it and reverting
 * referencing items that are no longer significant.
 */
package com.atlassian.rm.jpo.core.scenario.common.sql;

import static com.atlassian.rm.jpo.basics.scenario.ScenarioType.ADDED;
import static com.atlassian.rm.jpo.basics.scenario.ScenarioType.DELETED;
import static com.atlassian.rm.jpo.basics.scenario.ScenarioType.UPDATED;

import com.atlassian.rm.common.basics.errors.DefinedErrorException;
import com.atlassian.rm.common.basics.persistence.PersistenceException;
import com.atlassian.rm.common.env.meta.EnvironmentAuthenticationContextService;
import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.common.persistence.DeletePersistence;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.common.sql.BatchUpsertClause;
import com.atlassian.rm.jpo.core.common.sql.BatchUpsertResult;
import com.atlassian.rm.jpo.core.common.sql.BatchUpserter;
import com.atlassian.rm.jpo.core.common.sql.UpsertValueCallback;
import com.atlassian.rm.jpo.core.rank.RangedItemKey;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityTargetType;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioItemDeletePersistence;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioItemForeignKeyPersistence;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioItemKeyHandler;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioItemModifyPersistence;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioItemDeleteRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioRevertRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultBatchScenarioRevertRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.ScenarioAddRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.ScenarioRevertException;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.common.result.changecount.ScenarioChangeCount;
import com.atlassian.rm.jpo.core.scenario.common.result.changecount.ScenarioChangeCountFactory;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.ScenarioEntityChangeSequenceService;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.data.ScenarioChangeSequence;
import com.atlassian.rm.jpo.core.scenario.data.ChangeSequenceOutOfSyncException;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;
import com.atlassian.rm.jpo.env.meta.EnvironmentMetaInformationService;
import com.google.common.collect.Lists;
import com.querydsl.core.Tuple;
import com.querydsl.core.dml.StoreClause;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.ComparableExpression;
import com.querydsl.core.types.dsl.ComparableExpressionBase;
import com.querydsl.sql.SQLExpressions;
import com.querydsl.sql.SQLQuery;
import com.querydsl.sql.dml.SQLDeleteClause;
import com.querydsl.sql.dml.SQLInsertClause;
import com.querydsl.sql.dml.SQLUpdateClause;

import jakarta.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Basic implementation of add, update and remove queries for {@link ScenarioEntity}s.
 * <p />
 * This class is used by the callback method pattern implementation of the generic scenario system.
 * Using an entity specific instance of this class, scenario item entities can be manipulated
 * using one or many atomic operations.
 *
 * @param <TQEntity>    the type of QEntity that is managed
 * @param <TDescription>  the type of description that is used to save the object
 * @param <TCallback>   the type of callback used by the consuming persistence to modify the sql queries
 */
public class ScenarioModifyPersistence<TEntity extends ScenarioEntity, TDescription, TQEntity extends QScenarioEntity, TCallback extends ScenarioModifyCallback>
        implements ScenarioItemModifyPersistence, ScenarioItemDeletePersistence,
        ScenarioItemForeignKeyPersistence,
        ScenarioItemConvertPersistence<TDescription, TCallback>
{
    private final DatabaseProvider databaseProvider;

    /**
     * Builds combined keys from an item key and a scenario id, and creates the random virtual ids
     * given to newly added items.
     */
    private final ScenarioItemKeyHandler keyHandler;

    /**
     * Builds the batch upserts used by update and delete, which update the rows whose combined key
     * already exists and insert the rest.
     */
    private final BatchUpserter batchUpserter;

    private final ScenarioEntityChangeSequenceService scenarioEntityChangeSequenceService;

    private final EnvironmentAuthenticationContextService authenticationContextService;

    private final EnvironmentMetaInformationService metaInformationService;

    private final DeletePersistence deletePersistence;

    /**
     * Supplies the table, the entity type used for change counts and sequences, the
     * description-to-column mapping, and the single-column and multi-value foreign keys that point
     * at this entity.
     */
    private final ScenarioModifyPersistenceConfiguration<TEntity, TDescription, TQEntity> configuration;

    /**
     * Used when clearing references, both to test whether a referencing row still has changes and
     * to revert the rows that no longer do.
     */
    private final ScenarioCascadingRevertPersistence revertPersistence;

    ScenarioModifyPersistence(DatabaseProvider databaseProvider,
                              ScenarioItemKeyHandler keyHandler,
                              BatchUpserter batchUpserter,
                              ScenarioEntityChangeSequenceService scenarioEntityChangeSequenceService,
                              EnvironmentAuthenticationContextService authenticationContextService,
                              EnvironmentMetaInformationService metaInformationService,
                              DeletePersistence deletePersistence,
                              ScenarioModifyPersistenceConfiguration<TEntity, TDescription, TQEntity> configuration,
                              ScenarioCascadingRevertPersistence revertPersistence)
    {
        this.databaseProvider = databaseProvider;
        this.keyHandler = keyHandler;
        this.batchUpserter = batchUpserter;
        this.scenarioEntityChangeSequenceService = scenarioEntityChangeSequenceService;
        this.authenticationContextService = authenticationContextService;
        this.metaInformationService = metaInformationService;
        this.deletePersistence = deletePersistence;
        this.configuration = configuration;
        this.revertPersistence = revertPersistence;
    }

    @Override
    public void updateEntitiesAffectedBy(ConnectionAdapter connectionAdapter, String currentUserKey, String targetUserKey)
    {
        QScenarioEntity<?> table = this.configuration.getTable();

        connectionAdapter.query()
                .update(table)
                .set(table.lastChangeUser(), targetUserKey)
                .where(table.lastChangeUser().eq(currentUserKey)).execute();
    }

    public ScenarioOperationResult add(final ScenarioAddRequest<TDescription> addRequest, final ScenarioModifyCallback addCallback)
            throws Exception
    {
        // Opens a connection through the provider and runs the add that generates a fresh virtual
        // key.
        return databaseProvider.run(connection -> add(connection, addRequest, addCallback));
    }

    public ScenarioOperationResult add(final ConnectionAdapter connection,
                                       final ScenarioAddRequest<? extends TDescription> addRequest,
                                       final ScenarioModifyCallback addCallback)
            throws PersistenceException
    {
        // A freshly generated virtual id is the item key of an item that exists only in the
        // scenario, so no live item can share it.
        String newItemKey = keyHandler.generateRandomUniqueVirtualId();
        return add(connection, newItemKey, addRequest, addCallback);
    }

    public ScenarioOperationResult add(final ConnectionAdapter connection,
                                       final String itemKey,
                                       final ScenarioAddRequest<? extends TDescription> addRequest,
                                       final ScenarioModifyCallback addCallback)
            throws PersistenceException
    {
        final long scenarioId = addRequest.getScenario().getScenarioId();
        final TDescription item = addRequest.getDescription();
        final QScenarioEntity table = this.configuration.getTable();

        try
        {
            String combinedKey = keyHandler.combine(itemKey, scenarioId);

            SQLInsertClause insert = connection.query().insert(table);

            // The callback adds its own columns to the insert before the shared columns and the
            // description are set. Passing ADDED makes setColumnValuesInternal write the scenario
            // type.
            addCallback.setOnAdd(insert);
            setColumnValuesInternal(insert, scenarioId, ADDED, itemKey, combinedKey, Optional.of(item));

            insert.execute();

            addCallback.performRelatedDatabaseOperations(connection, RangedItemKey.ranged(scenarioId, itemKey));

            final ScenarioChangeSequence sequence = incrementChangeSequence(connection, Lists.newArrayList(itemKey), scenarioId);

            ScenarioChangeCount changeCount = ScenarioChangeCountFactory.incorporate(new ScenarioChangeCount(),
                    ScenarioEntityTargetType.fromClass(this.configuration.getEntityType()), ADDED,
                    RangedItemKey.ranged(scenarioId, itemKey));
            return ScenarioOperationResult.from(changeCount, sequence);
        }
        catch (Exception ex)
        {
            throw new PersistenceException(ex);
        }
    }

    @Override
    public ScenarioOperationResult convertToUpdated(ConnectionAdapter connection,
                                                    long scenarioId,
                                                    String itemKey,
                                                    Long generatedItemId,
                                                    TDescription description,
                                                    Optional<TCallback> callback)
            throws PersistenceException
    {
        QScenarioEntity<?> table = configuration.getTable();
        String combinedKey = keyHandler.combine(generatedItemId, scenarioId);
        final SQLUpdateClause convertUpdateSql = connection.query()
                .update(table)
                .where(table.scenario().eq(scenarioId)
                        .and(table.itemKey().eq(itemKey))
                        .and(table.scenarioType().eq(ScenarioType.ADDED.name())))
                .set(table.scenarioType(), ScenarioType.UPDATED.name());

        // UPDATED is not written by setColumnValuesInternal, which is why the scenario type is set
        // on the clause just above.
        setColumnValuesInternal(convertUpdateSql, scenarioId, UPDATED, String.valueOf(generatedItemId), combinedKey, Optional.of(description));

        if (callback.isPresent())
        {
            callback.get().setOnUpsertWithKey(itemKey, convertUpdateSql);
        }

        long affectedRows = convertUpdateSql.execute();

        // Exactly one row must change. Zero rows means no ADDED row has that key in the scenario,
        // for example because it was already converted. More than one means duplicate rows.
        if ((affectedRows == 0) || (affectedRows > 1))
        {
            throw new PersistenceException("Error converting scenario item from ADDED to UPDATED - no row or too many rows affected.");
        }

        // Both keys are bumped: the old virtual key, whose row no longer exists under that name,
        // and the new id-based key.
        ScenarioChangeSequence changeSequence = incrementChangeSequence(connection, Lists.newArrayList(itemKey, String.valueOf(generatedItemId)), scenarioId);
        // The count shows the conversion as two changes: an ADDED entry for the virtual key ranged
        // to the scenario, and an UPDATED entry for the generated id under the default range.
        ScenarioChangeCount changeCount = ScenarioChangeCountFactory.incorporate(new ScenarioChangeCount(),
                                                                                 ScenarioEntityTargetType.fromClass(configuration.getEntityType()),
                                                                                 ADDED,
                                                                                 RangedItemKey.ranged(scenarioId, itemKey));
        changeCount = ScenarioChangeCountFactory.incorporate(changeCount,
                                                             ScenarioEntityTargetType.fromClass(configuration.getEntityType()),
                                                             UPDATED,
                                                             RangedItemKey.defaultRanged(String.valueOf(generatedItemId)));
        return ScenarioOperationResult.from(changeCount, changeSequence);
    }

    public ScenarioOperationResult update(final BatchScenarioUpdateRequest<TDescription> updateRequest, final ScenarioModifyCallback callback)
            throws Exception
    {
        return databaseProvider.run(connection -> update(connection, updateRequest, callback));
    }


    public ScenarioOperationResult update(final ConnectionAdapter connection,
                                          final BatchScenarioUpdateRequest<TDescription> updateRequest)
            throws PersistenceException
    {
        // The adapter is passed as a callback that adds nothing to the clauses.
        return update(connection, updateRequest, new ScenarioModifyCallbackAdapter());
    }

    public ScenarioOperationResult update(final BatchScenarioUpdateRequest<TDescription> updateRequest)
            throws Exception
    {
        return update(updateRequest, new ScenarioModifyCallbackAdapter());
    }

    /**
     * Upserts one description onto every requested key. Keys that already have a row are updated,
     * and the rest, but for scenario item keys, are inserted as UPDATED rows. An empty key list
     * writes nothing and returns an empty result.
     */
    public ScenarioOperationResult update(final ConnectionAdapter connection,
                                          final BatchScenarioUpdateRequest<TDescription> updateRequest,
                                          final ScenarioModifyCallback callback)
            throws PersistenceException
    {
        final long scenarioId = updateRequest.getScenario().getScenarioId();
        final TDescription item = updateRequest.getDescription();

        if (updateRequest.getItemKeys().size() == 0)
        {
            return ScenarioOperationResult.empty();
        }

        // The returned map goes from combined key to item key. The upsert is keyed by combined
        // key, and the item key is looked up again when values are set.
        Map<String, String> combinedItemKeys = keyHandler.combine(updateRequest.getItemKeys(), scenarioId);
        final Map<String,RangedItemKey> keyIdentifiers = new HashMap<>();

        for (Map.Entry<String, String> entry : combinedItemKeys.entrySet())
        {
            keyIdentifiers.put(entry.getKey(), RangedItemKey.ranged(scenarioId, entry.getValue()));
        }

        final QScenarioEntity table = configuration.getTable();

        try
        {
            // Matches existing rows on the combined key column. The adapter passed last supplies
            // the predicate that decides which missing keys may be inserted.
            BatchUpsertClause<String,RangedItemKey> upsert =
                    batchUpserter.upsert(connection, table, table.combinedKey(),
                            keyIdentifiers,
                            combinedItemKeys.keySet(),
                            new InsertPredicateNoScenarioItemKeysCallbackAdapter());

            upsert.set(new UpsertValueCallback<String>()
            {
                @Override
                public void set(final String key, final StoreClause clause)
                {
                    // Shared by the insert and update paths. Because UPDATED is not written here,
                    // an existing row keeps its type: updating an ADDED item leaves it ADDED.
                    setColumnValuesInternal(clause, scenarioId, UPDATED, combinedItemKeys.get(key), key, Optional.of(item));
                    callback.setOnUpsertWithKey(combinedItemKeys.get(key), clause);
                }

                @Override
                public void setOnInsert(final SQLInsertClause clause, String itemKey)
                {
                    // Only a newly inserted row is marked UPDATED, meaning the scenario now
                    // overrides the item.
                    clause.set(table.scenarioType(), UPDATED.name());
                    callback.setOnAdd(clause);
                }

                @Override
                public void setOnUpdate(final SQLUpdateClause clause)
                {
                }
            });

            // Related operations run for each key the upsert wrote. The result lists only those
            // keys, so skipped keys get no sequence bump and no change count.
            BatchUpsertResult<String,RangedItemKey> result = upsert.execute(
                    itemKey -> callback.performRelatedDatabaseOperations(connection, itemKey));

            List<String> upsertedItemKeys = result.getKeyIdentifiers()
                    .stream().map(RangedItemKey::getItemKey).collect(Collectors.toList());

            final ScenarioChangeSequence changeSequence = incrementChangeSequence(connection, upsertedItemKeys, scenarioId);

            ScenarioChangeCount changeCount = ScenarioChangeCountFactory.incorporateUpsertResult(new ScenarioChangeCount(),
                    ScenarioEntityTargetType.fromClass(this.configuration.getEntityType()), UPDATED, result);

            return ScenarioOperationResult.from(changeCount, changeSequence);
        }
        catch (RuntimeException ex)
        {
            // Defined errors are rethrown unwrapped so callers can still tell them apart. Every
            // other failure becomes a PersistenceException.
            if (ex instanceof DefinedErrorException)
            {
                throw ex;
            }

            throw new PersistenceException(ex);
        }
        catch (Exception ex)
        {
            throw new PersistenceException(ex);
        }
    }

    public ScenarioOperationResult delete(ConnectionAdapter connection,
                                          BatchScenarioItemDeleteRequest deleteRequest)
            throws PersistenceException
    {
        // The adapter is passed as an insert callback with no extra columns.
        return delete(connection, deleteRequest, new ScenarioInsertCallbackAdapter());
    }

    /**
     * Batch-deletes items. Will insert rows into the scenario table where rows don't correspond
     * to ADDED items, or will update the existing row if it is already in the table.
     *
     * @param deleteRequest the delete request
     * @param insertCallback the callback for the upsert operation, setting additional items on the clause
     * @throws PersistenceException
     */
    public ScenarioOperationResult delete(ConnectionAdapter connection,
                                          BatchScenarioItemDeleteRequest deleteRequest,
                                          final ScenarioInsertCallback insertCallback)
            throws PersistenceException
    {
        final long scenarioId = deleteRequest.getScenario().getScenarioId();
        // Duplicates collapse here, so ["a", "a"] deletes "a" once. An empty request returns at
        // once without touching the database.
        Set<String> itemKeys = new HashSet<>(deleteRequest.getItemKeys());

        if (itemKeys.size() == 0)
        {
            return ScenarioOperationResult.empty();
        }

        Map<String, String> combinedKeys = keyHandler.combine(itemKeys, scenarioId);
        final Map<String, RangedItemKey> keyIdentifiers = new HashMap<>();

        for (Map.Entry<String,String> entry : combinedKeys.entrySet())
        {
            keyIdentifiers.put(entry.getKey(), RangedItemKey.ranged(scenarioId, entry.getValue()));
        }

        final QScenarioEntity<?> table = configuration.getTable();

        try
        {
            BatchUpsertClause<String, RangedItemKey> upsert = batchUpserter.upsert(connection,
                    table, table.combinedKey(), keyIdentifiers, combinedKeys.keySet(), new InsertPredicateNoScenarioItemKeysCallbackAdapter()
                    {
                        // Only update the items that are not ADDED, because we will revert ADDED items - we will do this after the update.
                        @Override
                        public Optional<Predicate> getUpdateRestriction()
                        {
                            return Optional.of(table.scenarioType().ne(ADDED.name()));
                        }
                    });

            upsert.set(new UpsertValueCallback<String>()
            {
                @Override
                public void set(final String key, final StoreClause clause)
                {
                    // No description is passed, so only the shared columns and the DELETED type
                    // are written and the row's other columns stay as they were.
                    setColumnValuesInternal(clause, scenarioId, DELETED, combinedKeys.get(key), key, Optional.empty());
                }

                @Override
                public void setOnInsert(SQLInsertClause clause, String itemKey)
                {
                    insertCallback.setOnAdd(clause, itemKey);
                }

                @Override
                public void setOnUpdate(final SQLUpdateClause clause)
                {
                }
            });

            BatchUpsertResult<String,RangedItemKey> upsertResult = upsert.execute();

            // Finds the requested keys whose rows are still ADDED. These exist only in the
            // scenario, so deleting one means removing its row.
            List<String> virtuals = connection.query().select(table.itemKey())
                    .from(table)
                    .where(table.combinedKey().in(combinedKeys.keySet())
                            .and(table.scenarioType().eq(ADDED.name()))).fetch();

            ScenarioOperationResult revertResult;

            if (!virtuals.isEmpty())
            {
                // The revert runs after the upsert, with a fresh sequence given as the expected
                // change sequence, and also cascades to foreign keys that reference each virtual
                // item.
                revertResult = revert(connection, new DefaultBatchScenarioRevertRequest(deleteRequest.getScenario(), virtuals, new ScenarioChangeSequence()));
            }
            else
            {
                revertResult = ScenarioOperationResult.empty();
            }

            List<String> upsertedItemKeys = upsertResult.getKeyIdentifiers()
                    .stream().map(RangedItemKey::getItemKey).collect(Collectors.toList());

            // The upsert reports no ADDED key, as its update leaves those rows alone; the revert
            // bumped them.
            final ScenarioChangeSequence changeSequence = incrementChangeSequence(connection, upsertedItemKeys, scenarioId);
            // The change count holds DELETED entries for the upserted keys. Entries for reverted
            // ADDED items come from revertResult, which is merged in below.
            ScenarioChangeCount changeCount = ScenarioChangeCountFactory.incorporateUpsertResult(
                    new ScenarioChangeCount(), ScenarioEntityTargetType.fromClass(this.configuration.getEntityType()), DELETED, upsertResult);

            ScenarioOperationResult result = ScenarioOperationResult.from(changeCount, changeSequence);
            result.incorporate(revertResult);

            return result;
        }
        catch (Exception ex)
        {
            throw new PersistenceException(ex);
        }
    }

    public ScenarioOperationResult delete(BatchScenarioItemDeleteRequest deleteRequest)
            throws Exception
    {
        return delete(deleteRequest, new ScenarioInsertCallbackAdapter());
    }

    public ScenarioOperationResult delete(final BatchScenarioItemDeleteRequest deleteRequest, final ScenarioInsertCallback insertCallback)
            throws Exception
    {
        // Opens a connection and runs the delete with the given insert callback.
        return databaseProvider.run(connection -> delete(connection, deleteRequest, insertCallback));
    }

    public ScenarioOperationResult revert(final BatchScenarioRevertRequest revertRequest)
            throws Exception
    {
        // Opens a connection through the provider and runs the revert below.
        return databaseProvider.run(connection -> revert(connection, revertRequest));
    }

    public ScenarioOperationResult revert(ConnectionAdapter connection, BatchScenarioRevertRequest revertRequest)
            throws Exception
    {
        ScenarioChangeSequence changeSequenceBeforeRevert = scenarioEntityChangeSequenceService.getAll(connection, revertRequest.getScenario().getScenarioId());

        if (revertRequest.getExpectedChangeSequence().isOlderThan(changeSequenceBeforeRevert))
        {
            throw new ChangeSequenceOutOfSyncException();
        }

        ScenarioOperationResult operationResult = ScenarioOperationResult.empty();

        QScenarioEntity<?> table = configuration.getTable();

        List<String> itemKeys = new ArrayList<>();

        for (String itemKey : revertRequest.getItemKeys())
        {
            // Each key is looked up in its own query, so a revert of n keys runs n selects and n
            // deletes.
            final Tuple tuple = connection.query().select(table.id(), table.combinedKey(), table.scenarioType())
                    .from(table)
                    .where(table.itemKey().eq(itemKey)
                            .and(table.scenario().eq(revertRequest.getScenario().getScenarioId()))).fetchOne();

            if (tuple == null)
            {
                throw ScenarioRevertException.create(ScenarioRevertException.ScenarioRevertErrorType.ENTITY_NOT_FOUND);
            }

            ScenarioType scenarioType = ScenarioType.valueOf(tuple.get(table.scenarioType()));
            Long id = tuple.get(table.id());

            deletePersistence.delete(id, connection);

            // The change is counted under the row's own type, so reverting an UPDATED row records
            // UPDATED and reverting an ADDED row records ADDED.
            ScenarioChangeCountFactory.incorporate(operationResult.getChangeCount(), ScenarioEntityTargetType.fromClass(configuration.getEntityType()), scenarioType,
                RangedItemKey.ranged(revertRequest.getScenario().getScenarioId(), itemKey));

            // Only a reverted ADDED row triggers the cascade: that item no longer exists in the
            // scenario, so references to it in other entities' tables are cleared. Reverting
            // UPDATED or DELETED rows leaves references alone.
            if (scenarioType == ADDED)
            {
                ScenarioOperationResult cascadeResult = cascadeRevertForeignKeys(connection, scenarioType, revertRequest.getScenario(), itemKey);
                operationResult.incorporate(cascadeResult);
            }

            itemKeys.add(itemKey);
        }

        // Update change sequences of the reverted items.
        ScenarioChangeSequence deletionChangeSequence = incrementChangeSequence(connection, itemKeys, revertRequest.getScenario().getScenarioId());
        operationResult.getChangeSequence().incorporate(deletionChangeSequence);

        return operationResult;
    }

    public <T extends Comparable> ScenarioOperationResult clearColumn(ConnectionAdapter connectionAdapter,
                                                           Path<T> path,
                                                           ComparableExpressionBase<T> expression,
                                                           T value,
                                                           Optional<BooleanPath> changedColumn,
                                                           Scenario scenario,
                                                           boolean forceInsignificance) throws Exception
    {
        QScenarioEntity<?> table = configuration.getTable();

        ScenarioOperationResult result = ScenarioOperationResult.empty();

        BooleanExpression whereClause = expression.eq(value).and(table.scenario().eq(scenario.getScenarioId()));
        // Both key columns are read before the update, because the update changes the column the
        // where clause tests and would no longer find these rows.
        List<Tuple> keyIdentifiers = connectionAdapter.query().select(table.itemKey(), table.combinedKey()).from(table).where(whereClause).fetch();
        if (keyIdentifiers.isEmpty())
        {
            return result;
        }

        List<String> itemKeys = keyIdentifiers.stream()
            .map(tuple -> tuple.get(table.itemKey()))
            .collect(Collectors.toList());

        List<String> combinedKeys = keyIdentifiers.stream()
            .map(tuple -> tuple.get(table.combinedKey()))
            .collect(Collectors.toList());

        final SQLUpdateClause updateClause = connectionAdapter.query().update(table).setNull(path);
        if (changedColumn.isPresent())
        {
            updateClause.set(changedColumn.get(), false);
        }
        // The update is limited to the combined keys found above, so only this scenario's rows
        // change.
        updateClause.where(table.combinedKey().in(combinedKeys));
        updateClause.execute();

        ScenarioChangeSequence changeSequence = scenarioEntityChangeSequenceService.increment(
                connectionAdapter, scenario.getScenarioId(), ScenarioEntityTargetType.fromClass(configuration.getEntityType()), itemKeys);

        result.getChangeSequence().incorporate(changeSequence);

        List<String> insignificantItemKeys = new ArrayList<>();
        for (String itemKey : itemKeys)
        {
            boolean stillSignificant;
            if (forceInsignificance)
            {
                stillSignificant = false;
            }
            else
            {
                // A row that still has other changes is kept. Only rows left with nothing to
                // override are reverted.
                stillSignificant = revertPersistence.checkSignificance(connectionAdapter, scenario.getScenarioId(), itemKey);
            }

            if (!stillSignificant)
            {
                insignificantItemKeys.add(itemKey);
            }
        }

        if (!insignificantItemKeys.isEmpty())
        {
            BatchScenarioRevertRequest revertsOnForeignKey =
                    new DefaultBatchScenarioRevertRequest(scenario, insignificantItemKeys, new ScenarioChangeSequence());
            // A ScenarioRevertException from the revert surfaces as PersistenceException through
            // revertForeignKeys.
            result.incorporate(revertForeignKeys(connectionAdapter, revertsOnForeignKey));
        }

        return result;
    }

    public <T extends Comparable> ScenarioOperationResult clearMultiValue(ConnectionAdapter connectionAdapter,
                                                               QMultiValueEntity<?> table,
                                                               Path<T> path,
                                                               ComparableExpressionBase<T> expression,
                                                               T value,
                                                               Optional<BooleanPath> masterChangedColumn,
                                                               Scenario scenario,
                                                               boolean forceInsignificance) throws Exception
    {
        QScenarioEntity<?> masterTable = configuration.getTable();

        ScenarioOperationResult result = ScenarioOperationResult.empty();

        // SELECT master FROM $table WHERE $expression
        List<Long> relevantIssueIds = connectionAdapter.query().select(table.master())
                .from(table)
                .where(expression.eq(value)).fetch();

        if (relevantIssueIds.isEmpty())
        {
            return result;
        }

        // SELECT masterTable.combinedKey, masterTable.itemKey, table.master, table.id FROM $table INNER JOIN $masterTable ON table.master = masterTable.id WHERE masterTable.id IN ([relevantIssues]) AND masterTable.scenarioId = $scenario
        List<Tuple> tuples = connectionAdapter.query().select(masterTable.combinedKey(), masterTable.itemKey(), table.master(), table.id())
            .from(table)
            .join(masterTable).on(table.master().eq(masterTable.id()))
            .where(masterTable.id().in(relevantIssueIds).and(masterTable.scenario().eq(scenario.getScenarioId())))
            .fetch();

        if (tuples.isEmpty())
        {
            return result;
        }

        // Now, for each master, count the number of remaining values. If there is no more value left, the masterChangedColumn can be reset to false.
        Map<String, List<Long>> valueMap = new HashMap<>();
        Map<String, String> combinedKeyToItemKey = new HashMap<>();
        for (Tuple tuple : tuples)
        {
            String combinedKey = tuple.get(masterTable.combinedKey());
            Long valueId = tuple.get(table.id());

            if (valueMap.get(combinedKey) != null && !valueMap.get(combinedKey).isEmpty())
            {
                valueMap.get(combinedKey).add(valueId);
            }
            else
            {
                valueMap.put(combinedKey, Lists.newArrayList(valueId));
            }

            combinedKeyToItemKey.put(combinedKey, tuple.get(masterTable.itemKey()));
        }


        for (Map.Entry<String, List<Long>> entry : valueMap.entrySet())
        {
            // A master with two values, for example the removed one and one other, still has a
            // value after the delete, so its changed flag is kept. With a single value, that value
            // is the one being removed.
            if (entry.getValue().size() > 1)
            {
                continue;
            }

            if (masterChangedColumn.isPresent())
            {
                SQLUpdateClause updateClause = connectionAdapter.query().update(masterTable).set(masterChangedColumn.get(), false).where(masterTable.combinedKey().eq(entry.getKey()));
                updateClause.execute();
            }
        }

        // Increment the change sequence before the revert.
        ScenarioChangeSequence changeSequence = scenarioEntityChangeSequenceService.increment(
                connectionAdapter, scenario.getScenarioId(), ScenarioEntityTargetType.fromClass(configuration.getEntityType()), combinedKeyToItemKey.values());

        result.getChangeSequence().incorporate(changeSequence);

        // DELETE FROM $table WHERE $expression
        connectionAdapter.query().delete(table).where(expression.eq(value)).execute();

        List<String> insignificantItemKeys = new ArrayList<>();
        for (String itemKey : combinedKeyToItemKey.values())
        {
            boolean stillSignificant;
            if (forceInsignificance)
            {
                stillSignificant = false;
            }
            else
            {
                stillSignificant = revertPersistence.checkSignificance(connectionAdapter, scenario.getScenarioId(), itemKey);
            }

            if (!stillSignificant)
            {
                insignificantItemKeys.add(itemKey);
            }
        }

        if (!insignificantItemKeys.isEmpty())
        {
            BatchScenarioRevertRequest revertsOnForeignKey =
                    new DefaultBatchScenarioRevertRequest(scenario, insignificantItemKeys, new ScenarioChangeSequence());
            result.incorporate(revertForeignKeys(connectionAdapter, revertsOnForeignKey));
        }

        return result;
    }

    public ScenarioOperationResult cascadeRevertForeignKeys(ConnectionAdapter connection,
                                                            ScenarioType masterType,
                                                            Scenario scenario,
                                                            String itemKey) throws Exception
    {
        ScenarioOperationResult operationResult = ScenarioOperationResult.empty();

        for (ScenarioForeignKey foreignKey : configuration.getForeignKeys())
        {
            // Referencing items are forced insignificant when the master is ADDED or DELETED and the key requires a cascade.
            boolean forceInsignificance = (masterType == ADDED || masterType == DELETED) && foreignKey.requiresCascade();

            operationResult.incorporate(foreignKey.getCascadingRevertPersistence().
                clearColumn(connection, foreignKey.getColumn(), foreignKey.getColumn(), itemKey, foreignKey.getChangedColumn(), scenario, forceInsignificance));
        }

        for (MultiValueForeignKey multiValueForeignKey : configuration.getMultiValueForeignKeys())
        {
            // Referencing items are forced insignificant when the master is ADDED or DELETED and the key requires a cascade.
            boolean forceInsignificance = (masterType == ADDED || masterType == DELETED) && multiValueForeignKey.requiresCascade();

            operationResult.incorporate(multiValueForeignKey.getCascadingRevertPersistence()
                .clearMultiValue(connection, multiValueForeignKey.getTable(), multiValueForeignKey.getColumn(),
                        multiValueForeignKey.getColumn(), itemKey, multiValueForeignKey.getMasterChangedColumn(), scenario, forceInsignificance));
        }

        return operationResult;
    }

    public boolean checkSignificanceOnTableRow(final ConnectionAdapter connectionAdapter, final long scenarioId, String itemKey)
    {
        QScenarioEntity<?> table = configuration.getTable();

        // select changeColumns from table where scenario equals scenarioId and itemKey equals itemKey
        final Tuple tuple = connectionAdapter.query()
                .select(table.getAllChangeColumns())
                .from(table)
                .where(table.scenario().eq(scenarioId)
                        .and(table.itemKey().eq(itemKey))).fetchOne();

        if (tuple != null)
        {
            for (BooleanExpression expr : table.getAllChangeColumns())
            {
                Boolean changed = tuple.get(expr);

                if (changed != null && changed)
                {
                    return true;
                }
            }
        }

        return false;
    }

    private void setColumnValuesInternal(final StoreClause storeClause, final long scenarioId,
                                         final ScenarioType scenarioType, final String itemKey, final String combinedKey, final Optional<TDescription> item)
    {
        final TQEntity table = configuration.getTable();

        storeClause.set(table.scenario(), scenarioId)
                .set(table.itemKey(), itemKey)
                .set(table.combinedKey(), combinedKey);

        if (scenarioType == ADDED || scenarioType == DELETED)
        {
            storeClause.set(table.scenarioType(), scenarioType.name());
        }

        storeClause.set(table.lastChangeTimestamp(), metaInformationService.getCurrentTimeInUTC());
        storeClause.set(table.lastChangeUser(), authenticationContextService.getCurrentUserKey());

        if (item.isPresent())
        {
            configuration.setColumnValues(storeClause, item.get(), table);
        }
    }

    @Override
    public ScenarioOperationResult delete(ConnectionAdapter connection, long scenarioId, String itemKey) throws Exception
    {
        final QScenarioEntity<?> table = configuration.getTable();

        Tuple tuple = connection.query()
                .select(table.id(), table.scenarioType())
                .from(table).where(table.scenario().eq(scenarioId)
                    .and(table.itemKey().eq(itemKey))).fetchOne();

        ScenarioType type = ScenarioType.valueOf(tuple.get(table.scenarioType()));
        Long id = tuple.get(table.id());

        deletePersistence.delete(id, connection);

        SQLDeleteClause deleteClause = connection.query().delete(table).where(table.scenario().eq(scenarioId).and(table.itemKey().eq(itemKey)));
        deleteClause.execute();

        final ScenarioChangeSequence changeSequence = incrementChangeSequence(connection, Lists.newArrayList(itemKey), scenarioId);
        ScenarioOperationResult operationResult = ScenarioOperationResult.empty();
        operationResult.getChangeSequence().incorporate(changeSequence);
        ScenarioChangeCountFactory.incorporate(operationResult.getChangeCount(), ScenarioEntityTargetType.fromClass(configuration.getEntityType()), type, RangedItemKey.ranged(scenarioId, itemKey));

        return operationResult;
    }

    @Override
    public ScenarioChangeSequence updateForeignKeys(ConnectionAdapter connection, long scenarioId, final String itemKey, final String newItemKey)
    {
        // Repoints every reference to itemKey in this scenario at newItemKey.
        return updateForeignKeysInternal(connection, scenarioId, itemKey, newItemKey);
    }

    @Override
    public ScenarioChangeSequence nullifyForeignKeys(ConnectionAdapter connection, long scenarioId, final String itemKey)
    {
        // Sets every reference to itemKey in this scenario to null, and also resets the changed
        // flag of single-column keys that have one.
        return updateForeignKeysInternal(connection, scenarioId, itemKey, null);
    }

    private ScenarioChangeSequence updateForeignKeysInternal(ConnectionAdapter connection, long scenarioId, final String itemKey, @Nullable final String newValue)
    {
        ScenarioChangeSequence sequence = new ScenarioChangeSequence();

        for (ScenarioForeignKey foreignKey : configuration.getForeignKeys())
        {
            final ScenarioChangeSequence itemSequence = triggerChangeSequenceOnForeignKeyUpdate(connection, scenarioId, itemKey, foreignKey);
            sequence.incorporate(itemSequence);

            final SQLUpdateClause updateClause = connection.query().update(foreignKey.getTable()).set(foreignKey.getColumn(), newValue);
            // Only nulling resets the changed flag. Repointing to a new key keeps the flag as it
            // is.
            if (newValue == null && foreignKey.getChangedColumn().isPresent())
            {
                updateClause.set(foreignKey.getChangedColumn().get(), false);
            }
            updateClause.where(foreignKey.getColumn().eq(itemKey).and(foreignKey.getTable().scenario().eq(scenarioId))).execute();

        }

        for (MultiValueForeignKey multiValueForeignKey : configuration.getMultiValueForeignKeys())
        {
            final ScenarioChangeSequence itemSequence = triggerChangeSequenceOnMultiValueForeignKeyUpdate(connection, scenarioId, itemKey, multiValueForeignKey);
            sequence.incorporate(itemSequence);

            // Value rows have no scenario of their own, so the update is limited to values whose
            // master belongs to this scenario.
            SQLUpdateClause updateClause = connection.query().update(multiValueForeignKey.getTable())
                .set(multiValueForeignKey.getColumn(), newValue)
                .where(multiValueForeignKey.getColumn().eq(itemKey)
                        .and(multiValueForeignKey.getTable().master().in(
                                SQLExpressions.select(multiValueForeignKey.getMasterTable().id())
                                        .from(multiValueForeignKey.getMasterTable())
                                        .where(multiValueForeignKey.getMasterTable().scenario().eq(scenarioId)))));

            updateClause.execute();
        }
        return sequence;
    }

    private ScenarioOperationResult revertForeignKeys(ConnectionAdapter connectionAdapter, BatchScenarioRevertRequest revertsOnForeignKey) throws Exception
    {
        try
        {
            return revertPersistence.revert(connectionAdapter, revertsOnForeignKey);
        }
        catch (ScenarioRevertException e)
        {
            throw new PersistenceException(e);
        }
    }

    private ScenarioChangeSequence triggerChangeSequenceOnForeignKeyUpdate(ConnectionAdapter connection, long scenarioId, final Class<? extends ScenarioEntity> entityType, List<String> itemKeys)
    {
        return scenarioEntityChangeSequenceService.increment(connection, scenarioId, ScenarioEntityTargetType.fromClass(entityType), itemKeys);
    }

    private ScenarioChangeSequence triggerChangeSequenceOnForeignKeyUpdate(ConnectionAdapter connection, long scenarioId, final String itemKey, ScenarioForeignKey foreignKey)
    {
        List<String> affectedKeys = connection.query().select(foreignKey.getTable().itemKey()).from(foreignKey.getTable())
                .where(foreignKey.getColumn().eq(itemKey)
                        .and(foreignKey.getTable().scenario().eq(scenarioId))).fetch();

        return triggerChangeSequenceOnForeignKeyUpdate(connection, scenarioId, foreignKey.getEntityType(), affectedKeys);
    }

    private ScenarioChangeSequence triggerChangeSequenceOnMultiValueForeignKeyUpdate(ConnectionAdapter connection, long scenarioId, final String itemKey, MultiValueForeignKey foreignKey)
    {
        List<String> affectedKeys = connection.query().select(foreignKey.getMasterTable().itemKey()).from(foreignKey.getTable())
                .join(foreignKey.getMasterTable()).on(foreignKey.getMasterTable().id().eq(foreignKey.getTable().master()))
                .where(foreignKey.getColumn().eq(itemKey)
                        .and(foreignKey.getMasterTable().scenario().eq(scenarioId))).fetch();

        return triggerChangeSequenceOnForeignKeyUpdate(connection, scenarioId, foreignKey.getEntityType(), affectedKeys);
    }

    private ScenarioChangeSequence incrementChangeSequence(ConnectionAdapter connection, Collection<String> itemKeys, long scenarioId)
    {
        return scenarioEntityChangeSequenceService.increment(connection,
                scenarioId, ScenarioEntityTargetType.fromClass(this.configuration.getEntityType()), itemKeys);
    }
}
