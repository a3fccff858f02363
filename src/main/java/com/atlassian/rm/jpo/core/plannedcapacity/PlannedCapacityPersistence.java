/*
 * Removes a plan's planned capacity rows on a connection the caller passes in, using a
 * QPlannedCapacity path from its factory.
 */
package com.atlassian.rm.jpo.core.plannedcapacity;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.core.plannedcapacity.schema.QPlannedCapacity;
import com.atlassian.rm.jpo.core.plannedcapacity.schema.QPlannedCapacityFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.plannedcapacity.PlannedCapacityPersistence")
public class PlannedCapacityPersistence
{
    private final QPlannedCapacityFactory plannedCapacities;

    @Autowired
    public PlannedCapacityPersistence(final QPlannedCapacityFactory plannedCapacities)
    {
        this.plannedCapacities = plannedCapacities;
    }

    public void delete(final ConnectionAdapter connection, final long planId)
    {
        final QPlannedCapacity table = plannedCapacities.table();
        // Deletes every row whose plan column matches, so a plan with no rows changes nothing; the
        // affected row count is not returned.
        connection.query().delete(table).where(table.plan().eq(planId)).execute();
    }
}
