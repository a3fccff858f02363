/*
 * Reads a scenario's issue links and its link change sequence. get runs on a connection the caller
 * already holds, which lets ScenarioIssueLinkService call it inside its own DatabaseProvider.run,
 * while getChangeSequence opens its own run. The table is shared through getTable, so callers
 * build extra predicates on the same columns that get selects.
 */
package com.atlassian.rm.jpo.core.scenario.issuelink;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityTargetType;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.ScenarioEntityChangeSequenceService;
import com.atlassian.rm.jpo.core.scenario.issuelink.data.ScenarioIssueLink;
import com.atlassian.rm.jpo.core.scenario.issuelink.schema.QScenarioIssueLink;
import com.querydsl.core.types.Predicate;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.scenario.issuelink.ScenarioIssueLinkPersistence")
public class ScenarioIssueLinkPersistence
{
    private final DatabaseProvider databaseProvider;
    private final QScenarioIssueLink table;
    private final ScenarioEntityChangeSequenceService changeSequenceService;

    @Autowired
    public ScenarioIssueLinkPersistence(final DatabaseProvider databaseProvider, final QScenarioIssueLink table,
                                        final ScenarioEntityChangeSequenceService changeSequenceService)
    {
        this.databaseProvider = databaseProvider;
        this.table = table;
        this.changeSequenceService = changeSequenceService;
    }

    /**
     * Package-private; extra restrictions are ANDed with the scenario filter, and passing none
     * returns all of the scenario's links.
     */
    List<ScenarioIssueLink> get(final ConnectionAdapter connection, final long scenarioId, final Predicate... restrictions)
    {
        // Ordering by row id gives a stable order, which getScenarioIssueLink relies on to take
        // the first match; the stored scenario type name is turned back into the enum by valueOf.
        return connection.query().select(table.itemKey(), table.scenarioType(), table.sourceItemKey, table.targetItemKey, table.linkType)
                .from(table).where(table.scenario().eq(scenarioId)).where(restrictions).orderBy(table.id().asc()).fetch().stream()
                .map(row -> new ScenarioIssueLink(row.get(table.itemKey()), ScenarioType.valueOf(row.get(table.scenarioType())),
                        row.get(table.sourceItemKey), row.get(table.targetItemKey), row.get(table.linkType))).toList();
    }

    /**
     * The change number of the scenario's latest change of an issue link.
     */
    public long getChangeSequence(final long scenarioId) throws Exception
    {
        // Asks the change sequence service for the last number recorded for the scenario's issue
        // link targets.
        return databaseProvider.run(connection -> changeSequenceService.getLast(connection, scenarioId, ScenarioEntityTargetType.IssueLink));
    }

    public QScenarioIssueLink getTable()
    {
        return table;
    }
}
