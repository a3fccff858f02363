/*
 * The commit service calls updateForeignKeys when an added item gets its committed key and
 * nullifyForeignKeys when an item is deleted, and merges the returned sequences into its result.
 */
package com.atlassian.rm.jpo.core.scenario.common;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.data.ScenarioChangeSequence;

/**
 * Rewrites the references other scenario rows hold to an item.
 */
public interface ScenarioItemForeignKeyPersistence
{
    ScenarioChangeSequence updateForeignKeys(ConnectionAdapter connection, long scenarioId, String itemKey, String newItemKey);

    ScenarioChangeSequence nullifyForeignKeys(ConnectionAdapter connection, long scenarioId, String itemKey);
}
