/*
 * Creates one QScenarioTeam with the alias SCENARIO_TEAM when the component is built, and returns
 * that same instance on every table() call, so all callers share it.
 */
package com.atlassian.rm.jpo.core.scenario.team.schema;

import com.atlassian.rm.common.basics.persistence.PersistenceException;
import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.scenario.team.schema.QScenarioTeamFactory")
public class QScenarioTeamFactory
{
    private final QScenarioTeam table;

    @Autowired
    public QScenarioTeamFactory(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException, PersistenceException
    {
        // Failures from the QScenarioTeam constructor propagate, and this component is then not
        // created.
        this.table = new QScenarioTeam(mediatorFactory, "SCENARIO_TEAM");
    }

    public QScenarioTeam table()
    {
        return table;
    }
}
