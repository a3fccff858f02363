/*
 * Deletes planned capacity rows by scenario id, which takes back every capacity change those
 * scenarios made.
 */
package com.atlassian.rm.jpo.core.scenario.plannedcapacity;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.schema.QScenarioPlannedCapacity;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.schema.QScenarioPlannedCapacityFactory;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.scenario.plannedcapacity.ScenarioPlannedCapacityPersistence")
public class ScenarioPlannedCapacityPersistence
{
    private final QScenarioPlannedCapacityFactory plannedCapacities;

    @Autowired
    public ScenarioPlannedCapacityPersistence(final QScenarioPlannedCapacityFactory plannedCapacities)
    {
        this.plannedCapacities = plannedCapacities;
    }

    /**
     * Takes back every change the plan's scenarios made to its planned capacities.
     */
    public void revert(final ConnectionAdapter connection, final long planId, final Set<Long> scenarioIds)
    {
        // An empty set skips the query entirely, so no DELETE with an empty IN list is ever
        // issued.
        if (!scenarioIds.isEmpty())
        {
            final QScenarioPlannedCapacity table = plannedCapacities.table();
            // Removes every row whose scenario is in the set, whatever its item key; for example,
            // ids {3, 7} remove all rows of scenarios 3 and 7.
            connection.query().delete(table).where(table.scenario().in(scenarioIds)).execute();
        }
    }
}
