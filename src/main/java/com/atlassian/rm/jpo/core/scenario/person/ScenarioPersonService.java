/*
 * Handles scenario person changes on top of the shared ScenarioEntityService, which receives a
 * GenericScenarioEntityPersistence for the person table. A person's description is only its title,
 * stored as a value column plus a changed flag. The static set helper writes both onto a clause,
 * and the static get helper reads both back into the title field.
 */
package com.atlassian.rm.jpo.core.scenario.person;

import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityService;
import com.atlassian.rm.jpo.core.scenario.common.data.ScenarioAddRequest;
import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;
import com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence;
import com.atlassian.rm.jpo.core.scenario.common.sql.ScenarioModifyPersistenceFactory;
import com.atlassian.rm.jpo.core.scenario.person.data.DefaultScenarioPerson;
import com.atlassian.rm.jpo.core.scenario.person.data.ScenarioPerson;
import com.atlassian.rm.jpo.core.scenario.person.data.ScenarioPersonDescription;
import com.atlassian.rm.jpo.core.scenario.person.schema.QScenarioPersonFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence.get;
import static com.atlassian.rm.jpo.core.scenario.common.sql.GenericScenarioEntityPersistence.set;

@Component("com.atlassian.rm.jpo.core.scenario.person.ScenarioPersonService")
public class ScenarioPersonService extends ScenarioEntityService<ScenarioPerson, ScenarioPersonDescription>
{
    @Autowired
    public ScenarioPersonService(final DatabaseProvider databaseProvider, final ScenarioModifyPersistenceFactory factory,
                                 final QScenarioPersonFactory tables)
    {
        // The row mapper turns the stored scenario type name back into the enum and builds a
        // DefaultScenarioPerson; a new person column needs adding to both lambdas.
        super(databaseProvider, new GenericScenarioEntityPersistence<>(factory, ScenarioPerson.class, tables.table(),
                (clause, description, table) -> set(clause, description.getTitle(), table.title(), table.titleChanged()),
                (table, row) -> new DefaultScenarioPerson(row.get(table.itemKey()), ScenarioType.valueOf(row.get(table.scenarioType())),
                        get(row, table.title(), table.titleChanged()))));
    }

    /**
     * A public name for the inherited add, with the person description type fixed.
     */
    public ScenarioOperationResult addPerson(final ScenarioAddRequest<ScenarioPersonDescription> request) throws Exception
    {
        return add(request);
    }
}
