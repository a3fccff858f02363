/*
 * Spring component that builds one QScenarioPlannedCapacity under the alias
 * SCENARIO_PLANNED_CAPACITY. It returns that shared instance from table().
 */
package com.atlassian.rm.jpo.core.scenario.plannedcapacity.schema;

import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.scenario.plannedcapacity.schema.QScenarioPlannedCapacityFactory")
public class QScenarioPlannedCapacityFactory
{
    private final QScenarioPlannedCapacity table;

    @Autowired
    public QScenarioPlannedCapacityFactory(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        // Built once at bean creation, so a failing column lookup fails creation of this bean.
        this.table = new QScenarioPlannedCapacity(mediatorFactory, "SCENARIO_PLANNED_CAPACITY");
    }

    public QScenarioPlannedCapacity table()
    {
        return table;
    }
}
