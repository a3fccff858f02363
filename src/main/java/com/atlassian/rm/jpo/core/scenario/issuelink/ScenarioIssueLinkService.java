package com.atlassian.rm.jpo.core.scenario.issuelink;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.core.scenario.issuelink.data.IssueLinks;
import com.atlassian.rm.jpo.core.scenario.issuelink.data.ScenarioIssueLink;
import com.atlassian.rm.jpo.core.scenario.issuelink.schema.QScenarioIssueLink;

import java.util.Collection;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.scenario.issuelink.ScenarioIssueLinkService")
public class ScenarioIssueLinkService
{
    private final DatabaseProvider databaseProvider;
    private final ScenarioIssueLinkPersistence persistence;

    @Autowired
    public ScenarioIssueLinkService(final DatabaseProvider databaseProvider, final ScenarioIssueLinkPersistence persistence)
    {
        this.databaseProvider = databaseProvider;
        this.persistence = persistence;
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
        return new IssueLinks(databaseProvider.run(connection -> persistence.get(connection, scenarioId,
                table.sourceItemKey.in(itemKeys).or(table.targetItemKey.in(itemKeys)))));
    }

    public Optional<ScenarioIssueLink> getScenarioIssueLink(final long scenarioId, final String itemKey) throws Exception
    {
        return databaseProvider.run(connection -> persistence.get(connection, scenarioId, persistence.getTable().itemKey().eq(itemKey)))
                .stream().findFirst();
    }
}
