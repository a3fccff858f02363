/*
 * Stores a scenario's cross-project versions through the base ScenarioEntityService and links
 * scenario versions to them. The constructor gives the base class a generic persistence with a
 * writer lambda, which sets each described value together with its flag column, and a reader
 * lambda, which rebuilds a DefaultScenarioXProjectVersion from a row. The public add, update and
 * delete each run inside one databaseProvider.run call: first the inherited operation on the
 * cross-project versions, then assign, which asks VersionService to set the xProjectVersion field
 * of the listed scenario versions.
 */
package com.atlassian.rm.jpo.core.scenario.xprojectversion;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityService;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultBatchScenarioItemDeleteRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultBatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultScenarioAddRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioModifyPersistenceFactory;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.atlassian.rm.jpo.core.scenario.version.data.DefaultScenarioVersionDescriptionBuilder;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.data.BatchXProjectVersionDeleteRequest;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.data.BatchXProjectVersionUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.data.CombinedCrossProjectVersionAddResponse;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.data.CombinedScenarioXProjectVersionDescription;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.data.CombinedXProjectVersionAddRequest;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.data.DefaultScenarioXProjectVersion;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.data.ScenarioXProjectVersion;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.schema.QScenarioXProjectVersion;
import com.atlassian.rm.jpo.core.version.VersionService;
import com.atlassian.rm.jpo.core.version.data.BatchVersionUpdateDescription;
import com.atlassian.rm.jpo.core.version.data.BatchVersionUpdateRequest;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence.get;
import static com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence.set;

/**
 * The scenario's changes of cross-project versions; the scenario's versions name theirs by item key.
 */
@Component("com.atlassian.rm.jpo.core.scenario.xprojectversion.ScenarioXProjectVersionService")
public class ScenarioXProjectVersionService extends ScenarioEntityService<ScenarioXProjectVersion, CombinedScenarioXProjectVersionDescription>
{
    /**
     * Used only by assign, to rewrite the xProjectVersion field of scenario versions.
     */
    private final VersionService versionService;

    @Autowired
    public ScenarioXProjectVersionService(final DatabaseProvider databaseProvider, final ScenarioModifyPersistenceFactory factory,
                                          final ActiveObjectsMediatorFactory mediatorFactory, final VersionService versionService)
            throws NoSuchMethodException
    {
        super(databaseProvider, new GenericScenarioEntityPersistence<>(factory, ScenarioXProjectVersion.class,
                new QScenarioXProjectVersion(mediatorFactory),
                (clause, description, table) -> {
                    set(clause, description.getName(), table.name(), table.nameChanged());
                    set(clause, description.getStartDate(), table.startDate(), table.startDateChanged());
                    set(clause, description.getEndDate(), table.endDate(), table.endDateChanged());
                    set(clause, description.getDelta(), table.delta(), table.deltaChanged());
                },
                (table, row) -> new DefaultScenarioXProjectVersion(row.get(table.itemKey()), ScenarioType.valueOf(row.get(table.scenarioType())),
                        new CombinedScenarioXProjectVersionDescription(get(row, table.name(), table.nameChanged()),
                                get(row, table.startDate(), table.startDateChanged()), get(row, table.endDate(), table.endDateChanged()),
                                get(row, table.delta(), table.deltaChanged())))));
        this.versionService = versionService;
    }

    public CombinedCrossProjectVersionAddResponse add(final CombinedXProjectVersionAddRequest request) throws Exception
    {
        return databaseProvider.run(connection -> {
            // orElseThrow raises NoSuchElementException when the inherited add yields no single
            // item key, and then no version is assigned.
            final String itemKey = add(new DefaultScenarioAddRequest<>(request.getScenario(), request.getDescription())).getSingleItemKey()
                    .orElseThrow();
            // Runs after the add so that the new key exists; the listed versions get that key as
            // their cross-project version.
            assign(request.getScenario(), request.getVersionItemKeys(), itemKey);
            return new CombinedCrossProjectVersionAddResponse(itemKey);
        });
    }

    public ScenarioOperationResult update(final BatchXProjectVersionUpdateRequest request) throws Exception
    {
        return databaseProvider.run(connection -> {
            final ScenarioOperationResult result = update(new DefaultBatchScenarioUpdateRequest<>(request.getScenario(), request.getDescription(),
                    request.getItemKeys()));
            // Versions go to the first item key only: for item keys [a, b] and version keys [v1],
            // v1 gets a. get(0) is evaluated after the update, so an empty item-key list throws
            // IndexOutOfBoundsException once the update has already run.
            result.incorporate(assign(request.getScenario(), request.getVersionItemKeys(), request.getItemKeys().get(0)));
            return result;
        });
    }

    public ScenarioOperationResult delete(final BatchXProjectVersionDeleteRequest request) throws Exception
    {
        return databaseProvider.run(connection -> {
            final ScenarioOperationResult result = delete(new DefaultBatchScenarioItemDeleteRequest(request.getScenario(), request.getItemKeys()));
            // Passes null as the new cross-project version, so the listed versions are written a
            // changed value of null rather than one of the deleted keys.
            result.incorporate(assign(request.getScenario(), request.getVersionItemKeys(), null));
            return result;
        });
    }

    private ScenarioOperationResult assign(final Scenario scenario, final List<String> versionItemKeys, final String itemKey) throws Exception
    {
        // An empty version list returns ScenarioOperationResult.empty() without calling
        // VersionService; otherwise one batch description sets xProjectVersion, built with
        // createChanged, on every listed version.
        return versionItemKeys.isEmpty() ? ScenarioOperationResult.empty() : versionService.update(new BatchVersionUpdateRequest(scenario,
                List.of(new BatchVersionUpdateDescription(DefaultScenarioVersionDescriptionBuilder.builder()
                        .setXProjectVersion(ScenarioField.createChanged(itemKey)).build(), versionItemKeys))));
    }
}
