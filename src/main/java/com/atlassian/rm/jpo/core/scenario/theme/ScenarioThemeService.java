/*
 * Provides theme operations by giving the generic ScenarioEntityService a
 * GenericScenarioEntityPersistence for the SCENARIO_THEME table. The constructor supplies two
 * lambdas. One writes a description's title and color, with their change flags, into an update
 * clause. The other rebuilds a DefaultScenarioTheme from a result row.
 */
package com.atlassian.rm.jpo.core.scenario.theme;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioThemeSchema;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityService;
import com.atlassian.rm.jpo.core.scenario.common.schema.QScenarioColoredItem;
import com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioModifyPersistenceFactory;
import com.atlassian.rm.jpo.core.scenario.theme.data.DefaultScenarioTheme;
import com.atlassian.rm.jpo.core.scenario.theme.data.ScenarioTheme;
import com.atlassian.rm.jpo.core.scenario.theme.data.ScenarioThemeDescription;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence.get;
import static com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence.set;

@Component("com.atlassian.rm.jpo.core.scenario.theme.ScenarioThemeService")
public class ScenarioThemeService extends ScenarioEntityService<ScenarioTheme, ScenarioThemeDescription>
{
    @Autowired
    public ScenarioThemeService(final DatabaseProvider databaseProvider, final ScenarioModifyPersistenceFactory factory,
                                final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        // The table is a QScenarioColoredItem, so both lambdas can reach the title and color
        // columns and their change flags.
        super(databaseProvider, new GenericScenarioEntityPersistence<>(factory, ScenarioTheme.class, new QScenarioColoredItem<>(ScenarioThemeSchema.class, mediatorFactory, "SCENARIO_THEME"),
                (clause, description, table) -> {
                    set(clause, description.getTitle(), table.title(), table.titleChanged());
                    set(clause, description.getColor(), table.color(), table.colorChanged());
                },
                (table, row) -> new DefaultScenarioTheme(row.get(table.itemKey()), ScenarioType.valueOf(row.get(table.scenarioType())),
                        new ScenarioThemeDescription(get(row, table.title(), table.titleChanged()), get(row, table.color(), table.colorChanged())))));
    }
}
