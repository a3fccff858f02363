/*
 * Spring component that builds one QScenarioPerson under the alias SCENARIO_PERSON and hands that
 * same instance to every caller of table().
 */
package com.atlassian.rm.jpo.core.scenario.person.schema;

import com.atlassian.rm.common.basics.persistence.PersistenceException;
import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.scenario.person.schema.QScenarioPersonFactory")
public class QScenarioPersonFactory
{
    private final QScenarioPerson table;

    @Autowired
    public QScenarioPersonFactory(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException, PersistenceException
    {
        // Built once at bean creation, so a failing column lookup in the QScenarioPerson
        // constructor makes creation of this bean fail.
        this.table = new QScenarioPerson(mediatorFactory, "SCENARIO_PERSON");
    }

    public QScenarioPerson table()
    {
        return table;
    }
}
