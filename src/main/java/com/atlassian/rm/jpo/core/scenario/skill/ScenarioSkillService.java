/*
 * Stores and reads a scenario's changes to skills through the generic scenario entity service. The
 * constructor wires a GenericScenarioEntityPersistence with the skill table and two lambdas. One
 * lambda writes a description into an insert or update clause, and the other rebuilds a skill from
 * a query row. A skill has a single field, its title, which is kept together with its change flag.
 */
package com.atlassian.rm.jpo.core.scenario.skill;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityService;
import com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioModifyPersistenceFactory;
import com.atlassian.rm.jpo.core.scenario.skill.data.DefaultScenarioSkill;
import com.atlassian.rm.jpo.core.scenario.skill.data.ScenarioSkill;
import com.atlassian.rm.jpo.core.scenario.skill.data.ScenarioSkillDescription;
import com.atlassian.rm.jpo.core.scenario.skill.schema.QScenarioSkill;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence.get;
import static com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence.set;

@Component("com.atlassian.rm.jpo.core.scenario.skill.ScenarioSkillService")
public class ScenarioSkillService extends ScenarioEntityService<ScenarioSkill, ScenarioSkillDescription>
{
    @Autowired
    public ScenarioSkillService(final DatabaseProvider databaseProvider, final ScenarioModifyPersistenceFactory factory,
                                final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        // The writer passes the title value, its column and its flag column to set. The reader
        // parses the stored scenario type with ScenarioType.valueOf, which throws
        // IllegalArgumentException for a string that names no constant. Each service makes its own
        // QScenarioSkill instead of taking one from a factory.
        super(databaseProvider, new GenericScenarioEntityPersistence<>(factory, ScenarioSkill.class, new QScenarioSkill(mediatorFactory),
                (clause, description, table) -> set(clause, description.getTitle(), table.title(), table.titleChanged()),
                (table, row) -> new DefaultScenarioSkill(row.get(table.itemKey()), ScenarioType.valueOf(row.get(table.scenarioType())),
                        new ScenarioSkillDescription(get(row, table.title(), table.titleChanged())))));
    }
}
