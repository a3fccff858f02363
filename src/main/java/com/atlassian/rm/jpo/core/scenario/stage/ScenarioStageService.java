/*
 * Stores and reads a scenario's changes to stages through the generic scenario entity service.
 * Stages use the shared colored item table type over ScenarioStageSchema, so no stage-specific
 * table class is needed. The writer and reader lambdas handle two fields, title and color, each
 * with its own change flag, so a scenario may change one without the other.
 */
package com.atlassian.rm.jpo.core.scenario.stage;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.common.schema.tables.ScenarioStageSchema;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityService;
import com.atlassian.rm.jpo.core.scenario.common.schema.QScenarioColoredItem;
import com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioModifyPersistenceFactory;
import com.atlassian.rm.jpo.core.scenario.stage.data.DefaultScenarioStage;
import com.atlassian.rm.jpo.core.scenario.stage.data.ScenarioStage;
import com.atlassian.rm.jpo.core.scenario.stage.data.ScenarioStageDescription;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence.get;
import static com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence.set;

@Component("com.atlassian.rm.jpo.core.scenario.stage.ScenarioStageService")
public class ScenarioStageService extends ScenarioEntityService<ScenarioStage, ScenarioStageDescription>
{
    @Autowired
    public ScenarioStageService(final DatabaseProvider databaseProvider, final ScenarioModifyPersistenceFactory factory,
                                final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        // Each field is written through set with its own flag, and both calls run on the same
        // clause. The reader builds the description in record order, title then color. It parses
        // the scenario type with ScenarioType.valueOf, which throws for an unknown name.
        super(databaseProvider, new GenericScenarioEntityPersistence<>(factory, ScenarioStage.class, new QScenarioColoredItem<>(ScenarioStageSchema.class, mediatorFactory, "SCENARIO_STAGE"),
                (clause, description, table) -> {
                    set(clause, description.getTitle(), table.title(), table.titleChanged());
                    set(clause, description.getColor(), table.color(), table.colorChanged());
                },
                (table, row) -> new DefaultScenarioStage(row.get(table.itemKey()), ScenarioType.valueOf(row.get(table.scenarioType())),
                        new ScenarioStageDescription(get(row, table.title(), table.titleChanged()), get(row, table.color(), table.colorChanged())))));
    }
}
