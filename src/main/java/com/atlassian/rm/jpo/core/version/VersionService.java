package com.atlassian.rm.jpo.core.version;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioVersionSchema;
import com.atlassian.rm.jpo.core.scenario.common.schema.QScenarioItemTable;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The scenario's changes of versions.
 */
@Component("com.atlassian.rm.jpo.core.version.VersionService")
public class VersionService
{
    private final DatabaseProvider databaseProvider;
    private final QScenarioItemTable<ScenarioVersionSchema> table;

    @Autowired
    public VersionService(final DatabaseProvider databaseProvider, final ActiveObjectsMediatorFactory mediatorFactory)
            throws NoSuchMethodException
    {
        this.databaseProvider = databaseProvider;
        this.table = new QScenarioItemTable<>(ScenarioVersionSchema.class, mediatorFactory, "SCENARIO_VERSION");
    }

    public Collection<String> getScenarioVersionItemKeys(final long scenarioId, final ScenarioType scenarioType) throws Exception
    {
        return databaseProvider.run(connection -> connection.query().select(table.itemKey()).from(table)
                .where(table.scenario().eq(scenarioId), table.scenarioType().eq(scenarioType.name())).fetch());
    }
}
