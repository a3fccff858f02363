/*
 * Spring component that builds the scenario table once under the alias SCENARIO and returns that
 * same instance from every table() call.
 */
package com.atlassian.rm.jpo.core.scenario.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.scenario.schema.QScenarioFactory")
public class QScenarioFactory
{
    private final QScenario table;

    @Autowired
    public QScenarioFactory(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        // Bean creation fails with NoSuchMethodException when the table constructor throws it.
        this.table = new QScenario(mediatorFactory, "SCENARIO");
    }

    public QScenario table()
    {
        return table;
    }
}
