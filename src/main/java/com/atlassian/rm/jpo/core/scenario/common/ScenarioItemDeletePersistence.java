/*
 * Removes an item's scenario row; commit calls it with the committed key after an add.
 */
package com.atlassian.rm.jpo.core.scenario.common;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;

public interface ScenarioItemDeletePersistence
{
    ScenarioOperationResult delete(ConnectionAdapter connection, long scenarioId, String itemKey) throws Exception;
}
