/*
 * Loads change rows by scenario id and item keys; the commit service commits them in the returned
 * order, so that order matters.
 */
package com.atlassian.rm.jpo.core.scenario.common;

import com.atlassian.rm.common.persistence.ConnectionAdapter;

import java.util.Collection;
import java.util.List;

public interface ScenarioEntityPersistence<TEntity>
{
    /**
     * The scenario's changed items of the keys, in the order they were first changed.
     */
    List<TEntity> getScenarioEntities(ConnectionAdapter connection, long scenarioId, Collection<String> itemKeys) throws Exception;
}
