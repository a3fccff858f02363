/*
 * Entry point for a scenario's issue links, where each call opens its own DatabaseProvider.run.
 * Writes and the flat list go through a GenericScenarioEntityPersistence set up for the link
 * table. Grouped and filtered reads go through ScenarioIssueLinkPersistence.get and are wrapped in
 * IssueLinks for lookup by source or target key. Both paths work on the one table instance that
 * the persistence holds.
 */
package com.atlassian.rm.jpo.core.scenario.issuelink;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.common.data.DefaultScenarioAddRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioModifyCallbackAdapter;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioModifyPersistenceFactory;
import com.atlassian.rm.jpo.core.scenario.issuelink.data.IssueLinks;
import com.atlassian.rm.jpo.core.scenario.issuelink.data.ScenarioIssueLinkAddRequest;
import com.atlassian.rm.jpo.core.scenario.issuelink.data.ScenarioIssueLink;
import com.atlassian.rm.jpo.core.scenario.issuelink.schema.QScenarioIssueLink;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.scenario.issuelink.ScenarioIssueLinkService")
public class ScenarioIssueLinkService
{
    private final DatabaseProvider databaseProvider;
    private final ScenarioIssueLinkPersistence persistence;
    private final GenericScenarioEntityPersistence<ScenarioIssueLink, ScenarioIssueLink, QScenarioIssueLink> modifyPersistence;

    @Autowired
    public ScenarioIssueLinkService(final DatabaseProvider databaseProvider, final ScenarioIssueLinkPersistence persistence,
                                    final ScenarioModifyPersistenceFactory factory)
    {
        // The first lambda writes the link-specific columns onto an insert or update clause; the
        // second rebuilds a link from a row. The mapping repeats the one in
        // ScenarioIssueLinkPersistence.get, so a column added to the link must be handled in both.
        this.modifyPersistence = new GenericScenarioEntityPersistence<>(factory, ScenarioIssueLink.class, persistence.getTable(),
                (clause, link, table) -> clause.set(table.sourceItemKey, link.getSourceItemKey()).set(table.targetItemKey, link.getTargetItemKey())
                        .set(table.linkType, link.getType()),
                (table, row) -> new ScenarioIssueLink(row.get(table.itemKey()), ScenarioType.valueOf(row.get(table.scenarioType())),
                        row.get(table.sourceItemKey), row.get(table.targetItemKey), row.get(table.linkType)));
        this.databaseProvider = databaseProvider;
        this.persistence = persistence;
    }

    /**
     * Adds a link between two issues of the scenario under a new virtual item key.
     */
    public ScenarioOperationResult add(final ScenarioIssueLinkAddRequest request) throws Exception
    {
        // The item key is left null and the type set to ADDED, since the key is assigned on add;
        // the request's scenario is passed along whole.
        return databaseProvider.run(connection -> modifyPersistence.add(connection, new DefaultScenarioAddRequest<>(request.getScenario(),
                new ScenarioIssueLink(null, ScenarioType.ADDED, request.getSourceItemKey(), request.getTargetItemKey(), request.getType())),
                new ScenarioModifyCallbackAdapter()));
    }

    /**
     * A flat list read through the modify persistence, unlike getAll, which groups the links by
     * their ends.
     */
    public List<ScenarioIssueLink> getLinks(final long scenarioId) throws Exception
    {
        return databaseProvider.run(connection -> modifyPersistence.getAll(connection, scenarioId));
    }

    public IssueLinks getAll(final long scenarioId) throws Exception
    {
        return new IssueLinks(databaseProvider.run(connection -> persistence.get(connection, scenarioId)));
    }

    /**
     * The scenario's links from or to any of the issues.
     */
    public IssueLinks getForSourceOrTargetItemKeys(final long scenarioId, final Collection<String> itemKeys) throws Exception
    {
        final QScenarioIssueLink table = persistence.getTable();
        // A link matches when either end is one of the keys, so a link between two listed issues
        // is returned once.
        return new IssueLinks(databaseProvider.run(connection -> persistence.get(connection, scenarioId,
                table.sourceItemKey.in(itemKeys).or(table.targetItemKey.in(itemKeys)))));
    }

    public Optional<ScenarioIssueLink> getScenarioIssueLink(final long scenarioId, final String itemKey) throws Exception
    {
        // Every row with the item key is fetched and the one with the lowest id is kept; the
        // result is empty when none matches.
        return databaseProvider.run(connection -> persistence.get(connection, scenarioId, persistence.getTable().itemKey().eq(itemKey)))
                .stream().findFirst();
    }
}
