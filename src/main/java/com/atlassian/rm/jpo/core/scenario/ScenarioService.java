/*
 * Entry point for scenario-level operations. Each method opens its own databaseProvider.run block
 * and passes that connection to ScenarioPersistence or ScenarioIssuePersistence. Existence checks
 * and creation work on the scenario table, while add, update, delete and get work on the issue
 * changes a scenario holds. Row views pair each stored issue with a key that keyHandler combines
 * from the issue's item key and the scenario id.
 */
package com.atlassian.rm.jpo.core.scenario;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.scenario.DefaultScenario;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioItemKeyHandler;
import com.atlassian.rm.jpo.core.scenario.common.data.BatchScenarioItemDeleteRequest;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultBatchScenarioUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.issue.AddScenarioIssueRequest;
import com.atlassian.rm.jpo.core.scenario.issue.BatchScenarioIssueUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.issue.ScenarioIssuePersistence;
import com.atlassian.rm.jpo.core.scenario.issue.ScenarioIssueRow;
import com.atlassian.rm.jpo.core.scenario.issue.ScenarioIssueUpdateRequest;
import com.atlassian.rm.jpo.core.scenario.issue.data.ScenarioIssue;
import com.atlassian.rm.jpo.core.scenario.issue.sql.ScenarioIssueRowTupleImpl;
import com.atlassian.rm.jpo.core.scenario.schema.QScenario;
import com.atlassian.rm.jpo.core.scenario.schema.QScenarioFactory;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The scenarios of plans, and the changes of issues a scenario holds. A plan's default scenario is its first one.
 */
@Component("com.atlassian.rm.jpo.core.scenario.ScenarioService")
public class ScenarioService
{
    private final DatabaseProvider databaseProvider;
    private final ScenarioPersistence scenarioPersistence;
    private final QScenario table;
    private final ScenarioIssuePersistence issuePersistence;
    private final ScenarioItemKeyHandler keyHandler;

    @Autowired
    public ScenarioService(final DatabaseProvider databaseProvider, final ScenarioPersistence scenarioPersistence, final QScenarioFactory scenarios,
                           final ScenarioIssuePersistence issuePersistence, final ScenarioItemKeyHandler keyHandler)
    {
        this.databaseProvider = databaseProvider;
        this.scenarioPersistence = scenarioPersistence;
        this.table = scenarios.table();
        this.issuePersistence = issuePersistence;
        this.keyHandler = keyHandler;
    }

    public boolean exists(final long scenarioId) throws Exception
    {
        // selectOne with fetchFirst gives null when no row matches, so existence is a null check
        // rather than a count.
        return databaseProvider.run(connection -> connection.query().selectOne().from(table).where(table.id().eq(scenarioId)).fetchFirst() != null);
    }

    public Optional<Scenario> getDefaultScenario(final long planId) throws Exception
    {
        // The ids arrive in ascending order, so the lowest-id scenario of the plan is the default,
        // and a plan without scenarios gives an empty Optional. The first id is picked after run
        // has returned.
        return databaseProvider.run(connection -> scenarioPersistence.getAllScenarioIdsForPlan(connection, planId)).stream().findFirst()
                .map(scenarioId -> new DefaultScenario(planId, scenarioId));
    }

    public Scenario createScenario(final CreateScenarioRequest request) throws Exception
    {
        // The returned Scenario pairs the request's plan id with the id generated by insert.
        // Nothing is read back from the table.
        return new DefaultScenario(request.getPlanId(), databaseProvider.run(connection -> scenarioPersistence.insert(connection, request)));
    }

    /**
     * Adds an issue under a new virtual item key.
     */
    public ScenarioOperationResult add(final AddScenarioIssueRequest request) throws Exception
    {
        return databaseProvider.run(connection -> issuePersistence.add(connection, request));
    }

    public ScenarioOperationResult update(final BatchScenarioIssueUpdateRequest request) throws Exception
    {
        return databaseProvider.run(connection -> {
            // Merges the results of the individual updates into one. An empty update list returns
            // the empty result unchanged.
            final ScenarioOperationResult result = ScenarioOperationResult.empty();
            for (final ScenarioIssueUpdateRequest update : request.getUpdateRequests())
            {
                // Each entry becomes its own batch request for the same scenario, carrying that
                // entry's description and item keys, so different descriptions can go to different
                // key sets in one call. All entries share one connection.
                result.incorporate(issuePersistence.update(connection, new DefaultBatchScenarioUpdateRequest<>(request.getScenario(),
                        update.getDescription(), update.getItemKeys())));
            }
            return result;
        });
    }

    /**
     * An issue the scenario added leaves; a committed one is marked deleted.
     */
    public ScenarioOperationResult delete(final BatchScenarioItemDeleteRequest request) throws Exception
    {
        return databaseProvider.run(connection -> issuePersistence.delete(connection, request));
    }

    public List<ScenarioIssue> get(final long scenarioId, final Collection<String> itemKeys) throws Exception
    {
        return databaseProvider.run(connection -> issuePersistence.getScenarioEntities(connection, scenarioId, itemKeys));
    }

    public List<ScenarioIssueRow> getAllRows(final long scenarioId) throws Exception
    {
        // The explicit type witness makes the stream's element type ScenarioIssueRow, so toList
        // yields List<ScenarioIssueRow>. Each row carries the issue together with
        // keyHandler.combine of its item key and this scenario id.
        return databaseProvider.run(connection -> issuePersistence.getAll(connection, scenarioId).stream()
                .<ScenarioIssueRow>map(issue -> new ScenarioIssueRowTupleImpl(issue, keyHandler.combine(issue.getItemKey(), scenarioId)))
                .toList());
    }
}
