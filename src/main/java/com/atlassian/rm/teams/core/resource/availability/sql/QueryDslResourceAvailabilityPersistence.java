/*
 * Writes availability rows through a connection the caller supplies, always using the factory's
 * one table instance. store replaces a member's availabilities by deleting all of that member's
 * rows and then calling addForResource once per given availability. addForResource inserts one row
 * and returns its generated key, and delete removes a single row by its id. The only fields are
 * the injected collaborators.
 */
package com.atlassian.rm.teams.core.resource.availability.sql;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.teams.api.resource.availability.ResourceAvailability;
import com.atlassian.rm.teams.core.resource.availability.ResourceAvailabilityPersistence;
import com.atlassian.rm.teams.core.resource.availability.schema.QResourceAvailability;
import com.atlassian.rm.teams.core.resource.availability.schema.QResourceAvailabilityFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.teams.core.resource.availability.sql.QueryDslResourceAvailabilityPersistence")
public class QueryDslResourceAvailabilityPersistence implements ResourceAvailabilityPersistence
{
    private final DatabaseProvider databaseProvider;
    private final QResourceAvailabilityFactory availabilities;

    @Autowired
    public QueryDslResourceAvailabilityPersistence(final DatabaseProvider databaseProvider, final QResourceAvailabilityFactory availabilities)
    {
        this.databaseProvider = databaseProvider;
        this.availabilities = availabilities;
    }

    @Override
    public void store(final ConnectionAdapter connection, final long resourceId, final List<ResourceAvailability> resourceAvailabilities)
            throws Exception
    {
        final QResourceAvailability availability = availabilities.table();
        // The delete comes first, which makes store a full replacement: an empty list leaves the
        // member with no availabilities. Both the delete and the inserts run on the same
        // connection.
        connection.query().delete(availability).where(availability.resourceId().eq(resourceId)).execute();
        for (final ResourceAvailability resourceAvailability : resourceAvailabilities)
        {
            // The generated ids are dropped here. Duplicate entries in the list become separate
            // rows.
            addForResource(connection, resourceId, resourceAvailability);
        }
    }

    @Override
    public long addForResource(final ConnectionAdapter connection, final long resourceId, final ResourceAvailability resourceAvailability)
            throws Exception
    {
        final QResourceAvailability availability = availabilities.table();
        // executeWithKey returns the new row's key as a primitive long. An absent title is written
        // as SQL NULL through orElse(null).
        return databaseProvider.executeWithKey(connection, connection.query().insert(availability)
                .set(availability.resourceId(), resourceId)
                .set(availability.title(), resourceAvailability.getTitle().orElse(null))
                .set(availability.weeklyHours(), resourceAvailability.getWeeklyHours())
                .set(availability.startDate(), resourceAvailability.getStartDate())
                .set(availability.endDate(), resourceAvailability.getEndDate()), Long.TYPE);
    }

    @Override
    public boolean delete(final long availabilityId, final ConnectionAdapter connection) throws Exception
    {
        final QResourceAvailability availability = availabilities.table();
        // Returns true when at least one row matched, and false for an unknown id instead of an
        // error.
        return connection.query().delete(availability).where(availability.id().eq(availabilityId)).execute() > 0;
    }
}
