/*
 * Provides add, update, delete and list operations for one scenario entity type, each a single
 * persistence call inside its own databaseProvider.run. E is the entity type that getAll returns,
 * and D is the description type that add and update requests carry. Subclasses pass in a
 * configured persistence and may add batch methods built on the protected fields.
 */
package com.atlassian.rm.jpo.core.scenario.common;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioItemDeleteRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.ScenarioAddRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioModifyCallbackAdapter;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;

import java.util.List;

public class ScenarioEntityService<E extends ScenarioEntity, D>
{
    /**
     * Protected so that subclasses can run several persistence calls on one connection.
     */
    protected final DatabaseProvider databaseProvider;
    protected final GenericScenarioEntityPersistence<E, D, ?> persistence;

    protected ScenarioEntityService(final DatabaseProvider databaseProvider, final GenericScenarioEntityPersistence<E, D, ?> persistence)
    {
        this.databaseProvider = databaseProvider;
        this.persistence = persistence;
    }

    public ScenarioOperationResult add(final ScenarioAddRequest<D> request) throws Exception
    {
        // A new callback adapter is made for each call.
        return databaseProvider.run(connection -> persistence.add(connection, request, new ScenarioModifyCallbackAdapter()));
    }

    public ScenarioOperationResult update(final BatchScenarioUpdateRequest<D> request) throws Exception
    {
        return databaseProvider.run(connection -> persistence.update(connection, request));
    }

    public ScenarioOperationResult delete(final BatchScenarioItemDeleteRequest request) throws Exception
    {
        return databaseProvider.run(connection -> persistence.delete(connection, request));
    }

    public List<E> getAll(final long scenarioId) throws Exception
    {
        return databaseProvider.run(connection -> persistence.getAll(connection, scenarioId));
    }
}
