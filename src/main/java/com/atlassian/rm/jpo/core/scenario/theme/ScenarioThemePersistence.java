/*
 * Reads the item keys of themes in a scenario from the SCENARIO_THEME table, through a
 * QScenarioItemTable built once in the constructor.
 */
package com.atlassian.rm.jpo.core.scenario.theme;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioThemeSchema;
import com.atlassian.rm.jpo.core.scenario.common.schema.QScenarioItemTable;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.scenario.theme.ScenarioThemePersistence")
public class ScenarioThemePersistence
{
    private final QScenarioItemTable<ScenarioThemeSchema> table;

    @Autowired
    public ScenarioThemePersistence(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        this.table = new QScenarioItemTable<>(ScenarioThemeSchema.class, mediatorFactory, "SCENARIO_THEME");
    }

    public Collection<String> getAllKeys(final ConnectionAdapter connection, final long scenarioId, final ScenarioType scenarioType)
    {
        // Filters on both the scenario id and the scenario type, stored as the enum name, so keys
        // of the same scenario under another type are left out. When no row matches, fetch returns
        // an empty list.
        return connection.query().select(table.itemKey()).from(table)
                .where(table.scenario().eq(scenarioId), table.scenarioType().eq(scenarioType.name())).fetch();
    }
}
