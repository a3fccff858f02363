/*
 * Lists the item keys of all teams a scenario has rows for, serving the generic change collection
 * over scenario entities. It reads the team table handed out by QScenarioTeamFactory and uses an
 * open connection supplied by the caller.
 */
package com.atlassian.rm.jpo.core.scenario.team;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityChangeCollector;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeam;
import com.atlassian.rm.jpo.core.scenario.team.schema.QScenarioTeam;
import com.atlassian.rm.jpo.core.scenario.team.schema.QScenarioTeamFactory;
import com.atlassian.rm.jpo.core.team.data.MergedPlanTeam;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.scenario.team.ScenarioTeamChangeCollector")
public class ScenarioTeamChangeCollector implements ScenarioEntityChangeCollector<ScenarioTeam, MergedPlanTeam>
{
    private final QScenarioTeamFactory tables;

    @Autowired
    public ScenarioTeamChangeCollector(final QScenarioTeamFactory tables)
    {
        this.tables = tables;
    }

    @Override
    public List<String> collectChangedItemKeys(final ConnectionAdapter connection, final Scenario scenario)
    {
        final QScenarioTeam table = tables.table();
        // Every row of the scenario counts, whatever its change flags are, and ordering by row id
        // keeps the result order stable between calls.
        return connection.query().select(table.itemKey()).from(table).where(table.scenario().eq(scenario.getScenarioId()))
                .orderBy(table.id().asc()).fetch();
    }
}
