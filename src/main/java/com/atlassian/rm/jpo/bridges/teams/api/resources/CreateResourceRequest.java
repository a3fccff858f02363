/*
 * Request to add a person to a team as a resource. It is itself a DefaultFullResourceDescription,
 * so ResourceServiceBridge.createResource passes it straight to the resource service together with
 * its team and person ids.
 */
package com.atlassian.rm.jpo.bridges.teams.api.resources;

import com.atlassian.rm.jpo.bridges.teams.api.resources.availability.ResourceAvailability;
import com.atlassian.rm.jpo.bridges.teams.impl00.resources.availability.AvailabilityConverter;
import com.atlassian.rm.teams.api.resource.data.DefaultFullResourceDescription;

import java.util.List;
import java.util.Optional;

public class CreateResourceRequest extends DefaultFullResourceDescription
{
    private final long teamId;
    private final long personId;

    CreateResourceRequest(final long teamId, final long personId, final Optional<Double> weeklyHours, final Optional<Long> joinDate,
                          final Optional<Long> leaveDate, final List<ResourceAvailability> availabilities)
    {
        // Availabilities are converted to API entities only here, into new objects, so changes to
        // the list after construction aren't seen.
        super(weeklyHours, joinDate, leaveDate, AvailabilityConverter.convertToApiEntity(availabilities));
        this.teamId = teamId;
        this.personId = personId;
    }

    public long getTeamId()
    {
        return teamId;
    }

    public long getPersonId()
    {
        return personId;
    }
}
