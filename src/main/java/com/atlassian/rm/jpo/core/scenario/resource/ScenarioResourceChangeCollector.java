/*
 * Lists the item keys of the team members a scenario changed, read directly from the scenario
 * resource table for use by generic change collection.
 */
package com.atlassian.rm.jpo.core.scenario.resource;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityChangeCollector;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResource;
import com.atlassian.rm.jpo.core.scenario.resource.schema.QScenarioResource;
import com.atlassian.rm.jpo.core.scenario.resource.schema.QScenarioResourceFactory;
import com.atlassian.rm.jpo.core.team.data.MergedResource;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.scenario.resource.ScenarioResourceChangeCollector")
public class ScenarioResourceChangeCollector implements ScenarioEntityChangeCollector<ScenarioResource, MergedResource>
{
    private final QScenarioResourceFactory tables;

    @Autowired
    public ScenarioResourceChangeCollector(final QScenarioResourceFactory tables)
    {
        this.tables = tables;
    }

    @Override
    public List<String> collectChangedItemKeys(final ConnectionAdapter connection, final Scenario scenario)
    {
        final QScenarioResource table = tables.table();
        // Returns one key per row belonging to the scenario, ordered by row id ascending so that
        // repeated calls give the same order. A scenario with no rows yields an empty list, and
        // the other type parameter plays no part in the query.
        return connection.query().select(table.itemKey()).from(table).where(table.scenario().eq(scenario.getScenarioId()))
                .orderBy(table.id().asc()).fetch();
    }
}
