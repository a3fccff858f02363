package com.atlassian.rm.jpo.core.scenario;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.scenario.DefaultScenario;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.core.scenario.schema.QScenario;
import com.atlassian.rm.jpo.core.scenario.schema.QScenarioFactory;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The scenarios of plans. A plan's default scenario is its first one.
 */
@Component("com.atlassian.rm.jpo.core.scenario.ScenarioService")
public class ScenarioService
{
    private final DatabaseProvider databaseProvider;
    private final ScenarioPersistence scenarioPersistence;
    private final QScenario table;

    @Autowired
    public ScenarioService(final DatabaseProvider databaseProvider, final ScenarioPersistence scenarioPersistence, final QScenarioFactory scenarios)
    {
        this.databaseProvider = databaseProvider;
        this.scenarioPersistence = scenarioPersistence;
        this.table = scenarios.table();
    }

    public boolean exists(final long scenarioId) throws Exception
    {
        return databaseProvider.run(connection -> connection.query().selectOne().from(table).where(table.id().eq(scenarioId)).fetchFirst() != null);
    }

    public Optional<Scenario> getDefaultScenario(final long planId) throws Exception
    {
        return databaseProvider.run(connection -> scenarioPersistence.getAllScenarioIdsForPlan(connection, planId)).stream().findFirst()
                .map(scenarioId -> new DefaultScenario(planId, scenarioId));
    }
}
