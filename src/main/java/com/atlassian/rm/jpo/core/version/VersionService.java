/*
 * Reads and writes plan versions and the versions a scenario adds, changes or deletes. Plan
 * versions are plain rows linking a plan to a version, optionally with a cross-project version.
 * Scenario versions go through a generic scenario persistence set up in the constructor with two
 * callbacks: one writes a version's fields into an insert or update clause, the other rebuilds a
 * version from a row. Every public method runs on one connection from the database provider.
 */
package com.atlassian.rm.jpo.core.version;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioVersionSchema;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioItemDeleteRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultBatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultScenarioAddRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.common.schema.QScenarioItemTable;
import com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioModifyCallbackAdapter;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioModifyPersistenceFactory;
import com.atlassian.rm.jpo.core.scenario.version.data.DefaultScenarioVersion;
import com.atlassian.rm.jpo.core.scenario.version.data.DefaultScenarioVersionDescriptionBuilder;
import com.atlassian.rm.jpo.core.scenario.version.data.ScenarioVersion;
import com.atlassian.rm.jpo.core.scenario.version.data.ScenarioVersionAddRequest;
import com.atlassian.rm.jpo.core.scenario.version.data.ScenarioVersionDescription;
import com.atlassian.rm.jpo.core.scenario.version.schema.QScenarioVersion;
import com.atlassian.rm.jpo.core.version.data.BatchVersionUpdateDescription;
import com.atlassian.rm.jpo.core.version.data.BatchVersionUpdateRequest;
import com.atlassian.rm.jpo.core.version.data.DefaultPlanVersion;
import com.atlassian.rm.jpo.core.version.data.PlanVersion;
import com.atlassian.rm.jpo.core.version.schema.QPlanVersion;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence.get;
import static com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence.set;

/**
 * The versions of plans and the scenario's changes of versions.
 */
@Component("com.atlassian.rm.jpo.core.version.VersionService")
public class VersionService
{
    private final DatabaseProvider databaseProvider;
    private final QPlanVersion table;
    /**
     * Generic view of the scenario version table, used here only to read item keys by scenario and
     * change type.
     */
    private final QScenarioItemTable<ScenarioVersionSchema> scenarioTable;
    /**
     * Does add, update, delete and read of scenario versions through the callbacks given below.
     */
    private final GenericScenarioEntityPersistence<ScenarioVersion, ScenarioVersion, QScenarioVersion> scenarioPersistence;

    @Autowired
    public VersionService(final DatabaseProvider databaseProvider, final ActiveObjectsMediatorFactory mediatorFactory,
                          final ScenarioModifyPersistenceFactory factory) throws NoSuchMethodException
    {
        this.databaseProvider = databaseProvider;
        this.table = new QPlanVersion(mediatorFactory);
        this.scenarioTable = new QScenarioItemTable<>(ScenarioVersionSchema.class, mediatorFactory, "SCENARIO_VERSION");
        this.scenarioPersistence = new GenericScenarioEntityPersistence<>(factory, ScenarioVersion.class, new QScenarioVersion(mediatorFactory),
                (clause, version, table) -> {
                    // The project id is written only when present; update() passes none, so
                    // updates here leave it out of the clause.
                    version.getProjectId().ifPresent(projectId -> clause.set(table.projectId(), projectId));
                    final ScenarioVersionDescription values = version.getValues();
                    set(clause, values.getTitle(), table.title(), table.titleChanged());
                    set(clause, values.getDescription(), table.description(), table.descriptionChanged());
                    set(clause, values.getStartDate(), table.startDate(), table.startDateChanged());
                    set(clause, values.getDelta(), table.delta(), table.deltaChanged());
                    set(clause, values.getEndDate(), table.endDate(), table.endDateChanged());
                    set(clause, values.getXProjectVersion(), table.xProjectVersion(), table.xProjectVersionChanged());
                },
                (table, row) -> new DefaultScenarioVersion(row.get(table.itemKey()), ScenarioType.valueOf(row.get(table.scenarioType())),
                        Optional.ofNullable(row.get(table.projectId())), DefaultScenarioVersionDescriptionBuilder.builder()
                        .setTitle(get(row, table.title(), table.titleChanged()))
                        .setDescription(get(row, table.description(), table.descriptionChanged()))
                        .setStartDate(get(row, table.startDate(), table.startDateChanged()))
                        .setDelta(get(row, table.delta(), table.deltaChanged()))
                        .setEndDate(get(row, table.endDate(), table.endDateChanged()))
                        .setXProjectVersion(get(row, table.xProjectVersion(), table.xProjectVersionChanged())).build()));
    }

    public List<PlanVersion> getPlanVersions(final Set<Long> planIds) throws Exception
    {
        // Rows for all the given plans come back in one list ordered by row id ascending; a null
        // cross-project version becomes empty.
        return databaseProvider.run(connection -> connection.query().select(table.all()).from(table).where(table.plan().in(planIds))
                .orderBy(table.id().asc()).fetch().stream()
                .<PlanVersion>map(row -> new DefaultPlanVersion(row.get(table.id()), row.get(table.plan()), row.get(table.version()),
                        Optional.ofNullable(row.get(table.xProjectVersion()))))
                .toList());
    }

    public long addPlanVersion(final long planId, final long versionId, final Optional<Long> xProjectVersionId) throws Exception
    {
        // Inserts one row and returns the generated key as a long; an empty cross-project version
        // is stored as null.
        return databaseProvider.run(connection -> databaseProvider.executeWithKey(connection, connection.query().insert(table)
                .set(table.plan(), planId).set(table.version(), versionId).set(table.xProjectVersion(), xProjectVersionId.orElse(null)), long.class));
    }

    public ScenarioOperationResult add(final ScenarioVersionAddRequest request) throws Exception
    {
        // The new version goes in with a null item key and type ADDED; the project id is required
        // here, unlike in update().
        return databaseProvider.run(connection -> scenarioPersistence.add(connection, new DefaultScenarioAddRequest<>(request.getScenario(),
                new DefaultScenarioVersion(null, ScenarioType.ADDED, Optional.of(request.getProjectId()), request.getDescription())),
                new ScenarioModifyCallbackAdapter()));
    }

    public ScenarioOperationResult update(final BatchVersionUpdateRequest request) throws Exception
    {
        return databaseProvider.run(connection -> {
            // Starts empty and takes in each batch's result; with no updates the empty result
            // comes back.
            final ScenarioOperationResult result = ScenarioOperationResult.empty();
            for (final BatchVersionUpdateDescription update : request.getUpdates())
            {
                // Each description is applied to all of its item keys in one call, marked UPDATED
                // and with no project id.
                result.incorporate(scenarioPersistence.update(connection, new DefaultBatchScenarioUpdateRequest<>(request.getScenario(),
                        new DefaultScenarioVersion(null, ScenarioType.UPDATED, Optional.empty(), update.getDescription()), update.getItemKeys())));
            }
            return result;
        });
    }

    public ScenarioOperationResult delete(final BatchScenarioItemDeleteRequest request) throws Exception
    {
        // Delete requests go to the generic persistence unchanged.
        return databaseProvider.run(connection -> scenarioPersistence.delete(connection, request));
    }

    public List<ScenarioVersion> getScenarioVersions(final long scenarioId) throws Exception
    {
        return databaseProvider.run(connection -> scenarioPersistence.getAll(connection, scenarioId));
    }

    public Collection<String> getScenarioVersionItemKeys(final long scenarioId, final ScenarioType scenarioType) throws Exception
    {
        // Only item keys are selected, filtered by scenario id and by the type's enum name, which
        // is how the type column is stored; ExcludedVersionService calls this with DELETED.
        return databaseProvider.run(connection -> connection.query().select(scenarioTable.itemKey()).from(scenarioTable)
                .where(scenarioTable.scenario().eq(scenarioId), scenarioTable.scenarioType().eq(scenarioType.name())).fetch());
    }
}
