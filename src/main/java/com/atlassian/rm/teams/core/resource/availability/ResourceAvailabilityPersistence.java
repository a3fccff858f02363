/*
 * Contract for writing availability rows of a member on a connection that the caller supplies. It
 * can replace the whole set for a member, add one availability, or delete one availability by its
 * own id.
 */
package com.atlassian.rm.teams.core.resource.availability;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.teams.api.resource.availability.ResourceAvailability;

import java.util.List;

public interface ResourceAvailabilityPersistence
{
    /**
     * Replaces all availabilities of the member with the given ones.
     */
    void store(ConnectionAdapter connection, long resourceId, List<ResourceAvailability> availabilities) throws Exception;

    /**
     * The implementation in this code returns the generated id of the inserted row.
     */
    long addForResource(ConnectionAdapter connection, long resourceId, ResourceAvailability availability) throws Exception;

    /**
     * Deletes by the availability's own id, not by the member id.
     */
    boolean delete(long availabilityId, ConnectionAdapter connection) throws Exception;
}
