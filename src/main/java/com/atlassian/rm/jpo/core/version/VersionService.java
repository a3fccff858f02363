package com.atlassian.rm.jpo.core.version;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioVersionSchema;
import com.atlassian.rm.jpo.core.scenario.common.schema.QScenarioItemTable;
import com.atlassian.rm.jpo.core.version.data.DefaultPlanVersion;
import com.atlassian.rm.jpo.core.version.data.PlanVersion;
import com.atlassian.rm.jpo.core.version.schema.QPlanVersion;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The versions of plans and the scenario's changes of versions.
 */
@Component("com.atlassian.rm.jpo.core.version.VersionService")
public class VersionService
{
    private final DatabaseProvider databaseProvider;
    private final QPlanVersion table;
    private final QScenarioItemTable<ScenarioVersionSchema> scenarioTable;

    @Autowired
    public VersionService(final DatabaseProvider databaseProvider, final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        this.databaseProvider = databaseProvider;
        this.table = new QPlanVersion(mediatorFactory);
        this.scenarioTable = new QScenarioItemTable<>(ScenarioVersionSchema.class, mediatorFactory, "SCENARIO_VERSION");
    }

    public List<PlanVersion> getPlanVersions(final Set<Long> planIds) throws Exception
    {
        return databaseProvider.run(connection -> connection.query().select(table.all()).from(table).where(table.plan().in(planIds))
                .orderBy(table.id().asc()).fetch().stream()
                .<PlanVersion>map(row -> new DefaultPlanVersion(row.get(table.id()), row.get(table.plan()), row.get(table.version()),
                        Optional.ofNullable(row.get(table.xProjectVersion()))))
                .toList());
    }

    public long addPlanVersion(final long planId, final long versionId, final Optional<Long> xProjectVersionId) throws Exception
    {
        return databaseProvider.run(connection -> databaseProvider.executeWithKey(connection, connection.query().insert(table)
                .set(table.plan(), planId).set(table.version(), versionId).set(table.xProjectVersion(), xProjectVersionId.orElse(null)), long.class));
    }

    public Collection<String> getScenarioVersionItemKeys(final long scenarioId, final ScenarioType scenarioType) throws Exception
    {
        return databaseProvider.run(connection -> connection.query().select(scenarioTable.itemKey()).from(scenarioTable)
                .where(scenarioTable.scenario().eq(scenarioId), scenarioTable.scenarioType().eq(scenarioType.name())).fetch());
    }
}
