/*
 * The public commit opens one database transaction, loads the changed entities for the keys the
 * change collector finds, and hands each entity to the private commit in list order. That method
 * picks a branch by the entity's scenario type. It first calls the subclass's add, update or
 * delete to write the committed data, then uses the registry's connection to rekey, revert or
 * remove the scenario rows and merges their results. Subclasses supply the three writes and their
 * target type, while the persistence objects are fixed at construction.
 */
package com.atlassian.rm.jpo.core.scenario.common;

import com.atlassian.rm.common.persistence.transaction.Registry;
import com.atlassian.rm.common.persistence.transaction.TransactionHandler;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultBatchScenarioRevertRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.ScenarioEntityChangeSequenceService;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.data.ScenarioChangeSequence;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioCascadingRevertPersistence;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioItemConvertPersistence;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;

import java.util.List;
import java.util.Optional;

/**
 * Commits a scenario's changes of one entity type to the committed data, all in one transaction: a subclass writes
 * each change and registers how to undo what the database rollback cannot, and the committed changes leave the
 * scenario.
 */
public abstract class BaseScenarioEntityCommitService<TEntity extends ScenarioEntity, TMerged>
{
    /**
     * What a subclass's add returns. The key must parse as a long, because commit passes it
     * through Long.parseLong.
     */
    public interface AddResult
    {
        /**
         * The key of the item as committed.
         */
        String getItemKey();
    }

    public static final class DefaultAddResult implements AddResult
    {
        private final String itemKey;

        /**
         * Private, so instances come only from createDefault.
         */
        private DefaultAddResult(final String itemKey)
        {
            this.itemKey = itemKey;
        }

        /**
         * The whole item was committed, under the given key.
         */
        public static DefaultAddResult createDefault(final String itemKey)
        {
            return new DefaultAddResult(itemKey);
        }

        @Override
        public String getItemKey()
        {
            return itemKey;
        }
    }

    /**
     * Carries nothing; commit does not read what update returns.
     */
    public interface UpdateResult
    {
    }

    public static final class DefaultUpdateResult implements UpdateResult
    {
        /**
         * The whole change was committed.
         */
        public static DefaultUpdateResult createDefault()
        {
            return new DefaultUpdateResult();
        }
    }

    /**
     * Checked, so callers must declare or catch it.
     */
    public static class ScenarioOperationForbiddenException extends Exception
    {
        public ScenarioOperationForbiddenException(final String message)
        {
            super(message);
        }
    }

    private final TransactionHandler transactionHandler;
    private final ScenarioEntityPersistence<TEntity> entityPersistence;
    private final ScenarioItemDeletePersistence deletePersistence;
    private final ScenarioItemForeignKeyPersistence foreignKeyPersistence;
    private final ScenarioItemConvertPersistence<? super TEntity, ?> convertPersistence;
    private final ScenarioCascadingRevertPersistence revertPersistence;
    private final ScenarioEntityChangeCollector<TEntity, TMerged> changeCollector;

    protected BaseScenarioEntityCommitService(final TransactionHandler transactionHandler,
                                              final ScenarioEntityChangeSequenceService changeSequenceService,
                                              final ScenarioEntityPersistence<TEntity> entityPersistence,
                                              final ScenarioItemDeletePersistence deletePersistence,
                                              final ScenarioItemForeignKeyPersistence foreignKeyPersistence,
                                              final ScenarioItemConvertPersistence<? super TEntity, ?> convertPersistence,
                                              final ScenarioCascadingRevertPersistence revertPersistence,
                                              final ScenarioEntityChangeCollector<TEntity, TMerged> changeCollector)
    {
        this.transactionHandler = transactionHandler;
        this.entityPersistence = entityPersistence;
        this.deletePersistence = deletePersistence;
        this.foreignKeyPersistence = foreignKeyPersistence;
        this.convertPersistence = convertPersistence;
        this.revertPersistence = revertPersistence;
        this.changeCollector = changeCollector;
    }

    public abstract ScenarioEntityTargetType getScenarioEntityTargetType();

    /**
     * Writes the entity to the committed data and returns the key it got there. It is called
     * before any scenario row is touched.
     */
    protected abstract AddResult add(Registry transactionRegistry, TEntity entity, Scenario scenario) throws Exception;

    /**
     * Removes the item from the committed data; the scenario-side changes are then added to the
     * result it returns.
     */
    protected abstract ScenarioOperationResult delete(Registry transactionRegistry, TEntity entity, Scenario scenario) throws Exception;

    /**
     * Applies the change to the committed data; afterwards the item's scenario change is reverted.
     */
    protected abstract UpdateResult update(Registry transactionRegistry, TEntity entity, Scenario scenario) throws Exception;

    /**
     * Commits all of the scenario's changes of this entity type, in the order they were first made. When one
     * fails, none is committed.
     */
    public ScenarioOperationResult commit(final Scenario scenario) throws Exception
    {
        final long scenarioId = scenario.getScenarioId();
        // Everything below runs in this one transaction, so an exception from any entity leaves
        // none of the entities committed.
        return transactionHandler.inDatabaseTransaction(registry -> {
            // Only the keys the change collector returns are loaded, and the order of the returned
            // list decides the commit order.
            final List<TEntity> entities = registry.run(connection -> entityPersistence.getScenarioEntities(connection, scenarioId,
                    changeCollector.collectChangedItemKeys(connection, scenario)));
            final ScenarioOperationResult result = ScenarioOperationResult.empty();
            for (final TEntity entity : entities)
            {
                // Each entity's result is merged into one; an empty list returns an empty result.
                result.incorporate(commit(registry, entity, scenario));
            }
            return result;
        });
    }

    private ScenarioOperationResult commit(final Registry registry, final TEntity entity, final Scenario scenario) throws Exception
    {
        final long scenarioId = scenario.getScenarioId();
        final String itemKey = entity.getItemKey();
        // ADDED and UPDATED each have their own branch; every other scenario type goes to the
        // delete branch.
        switch (entity.getScenarioType())
        {
            case ADDED:
            {
                // The row moves to the committed key, so that references and change numbers follow, and then leaves.
                final String committedKey = add(registry, entity, scenario).getItemKey();
                return registry.run(connection -> {
                    // The committed key must be numeric, or parseLong throws and the whole
                    // transaction fails. The conversion finds the row by its old key, references
                    // then move from the old key to the committed one, and the delete must use
                    // committedKey because the row no longer has the old key.
                    final ScenarioOperationResult result = convertPersistence.convertToUpdated(connection, scenarioId, itemKey,
                            Long.parseLong(committedKey), entity, Optional.empty());
                    result.getChangeSequence().incorporate(foreignKeyPersistence.updateForeignKeys(connection, scenarioId, itemKey, committedKey));
                    result.incorporate(deletePersistence.delete(connection, scenarioId, committedKey));
                    return result;
                });
            }
            case UPDATED:
                update(registry, entity, scenario);
                // The revert covers just this item with an empty expected sequence, and its result
                // is what this branch returns.
                return registry.run(connection -> revertPersistence.revert(connection,
                        new DefaultBatchScenarioRevertRequest(scenario, List.of(itemKey), new ScenarioChangeSequence())));
            default:
            {
                // The subclass deletes first, while the scenario row still exists. Then that row
                // is removed and references to the item are set to null, and both are merged into
                // the subclass's result.
                final ScenarioOperationResult result = delete(registry, entity, scenario);
                return registry.run(connection -> {
                    result.incorporate(deletePersistence.delete(connection, scenarioId, itemKey));
                    result.getChangeSequence().incorporate(foreignKeyPersistence.nullifyForeignKeys(connection, scenarioId, itemKey));
                    return result;
                });
            }
        }
    }
}
