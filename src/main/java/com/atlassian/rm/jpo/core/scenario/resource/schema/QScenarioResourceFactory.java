/*
 * Spring component that builds the resource table and its availability table once, each under its
 * fixed alias, and hands the same instances to every caller. Bean creation fails with the checked
 * exceptions of the two table constructors.
 */
package com.atlassian.rm.jpo.core.scenario.resource.schema;

import com.atlassian.rm.common.basics.persistence.PersistenceException;
import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.scenario.resource.schema.QScenarioResourceFactory")
public class QScenarioResourceFactory
{
    private final QScenarioResource table;
    private final QScenarioResourceAvailability availabilityTable;

    @Autowired
    public QScenarioResourceFactory(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException, PersistenceException
    {
        // Both tables are built from the one mediator factory given to this bean.
        this.table = new QScenarioResource(mediatorFactory, "SCENARIO_RESOURCE");
        this.availabilityTable = new QScenarioResourceAvailability(mediatorFactory, "SCENARIO_RESOURCE_AVAILABILITY");
    }

    public QScenarioResource table()
    {
        return table;
    }

    public QScenarioResourceAvailability availabilityTable()
    {
        return availabilityTable;
    }
}
