/*
 * Contract for turning a scenario's added virtual item into a change of a committed item once it
 * has a real id; each entity fixes the description and callback types through the type parameters.
 */
package com.atlassian.rm.jpo.core.scenario.common.sql;

import com.atlassian.rm.common.basics.persistence.PersistenceException;
import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;

import java.util.Optional;

public interface ScenarioItemConvertPersistence<TDescription, TCallback>
{
    /**
     * Turns the ADDED row of a virtual item into an UPDATED row of the item committed under the generated id.
     */
    ScenarioOperationResult convertToUpdated(ConnectionAdapter connection, long scenarioId, String itemKey, Long generatedItemId,
                                             TDescription description, Optional<TCallback> callback) throws PersistenceException;
}
