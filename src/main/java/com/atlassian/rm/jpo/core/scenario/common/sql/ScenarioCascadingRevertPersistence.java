/*
 * Reverting side of a scenario entity's persistence, called from other entities when an item they
 * refer to leaves a scenario. A caller can revert whole rows through a batch request, clear one
 * column for a given value, or do the same in a multi-value table, each with an optional changed
 * flag. It can then test whether an item's row still counts as a change.
 */
package com.atlassian.rm.jpo.core.scenario.common.sql;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioRevertRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.ComparableExpressionBase;

import java.util.Optional;

/**
 * The revert side of an entity's scenario persistence, which other entities use to clear their references to it.
 */
public interface ScenarioCascadingRevertPersistence
{
    /**
     * True while the item's row still holds a change.
     */
    boolean checkSignificance(ConnectionAdapter connection, long scenarioId, String itemKey);

    /**
     * Reverts the rows the batch request names and reports the outcome in the returned result; any
     * exception passes to the caller.
     */
    ScenarioOperationResult revert(ConnectionAdapter connection, BatchScenarioRevertRequest revertRequest) throws Exception;

    <T extends Comparable> ScenarioOperationResult clearColumn(ConnectionAdapter connection, Path<T> path,
                                                               ComparableExpressionBase<T> expression, T value,
                                                               Optional<BooleanPath> changedColumn, Scenario scenario,
                                                               boolean forceInsignificance) throws Exception;

    <T extends Comparable> ScenarioOperationResult clearMultiValue(ConnectionAdapter connection, QMultiValueEntity<?> table,
                                                                   Path<T> path, ComparableExpressionBase<T> expression, T value,
                                                                   Optional<BooleanPath> masterChangedColumn, Scenario scenario,
                                                                   boolean forceInsignificance) throws Exception;
}
