/*
 * Static conversions between this module's ResourceAvailability and the teams API
 * ResourceAvailability, used when creating resources and when reading deep teams. The private
 * constructor prevents instances.
 */
package com.atlassian.rm.jpo.bridges.teams.impl00.resources.availability;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.bridges.teams.api.resources.availability.DefaultResourceAvailability;
import com.atlassian.rm.jpo.bridges.teams.api.resources.availability.ResourceAvailability;

import java.util.ArrayList;
import java.util.List;

public final class AvailabilityConverter
{
    private AvailabilityConverter()
    {
    }

    public static List<com.atlassian.rm.teams.api.resource.availability.ResourceAvailability> convertToApiEntity(
            final List<ResourceAvailability> availabilities)
    {
        // The API constructor takes the title first and weekly hours second, the reverse of
        // DefaultResourceAvailability. Stream.toList returns an unmodifiable list.
        return availabilities.stream().map(availability -> new com.atlassian.rm.teams.api.resource.availability.ResourceAvailability(
                availability.getTitle(), availability.getWeeklyHours(), availability.getStart(), availability.getEnd())).toList();
    }

    public static List<ResourceAvailability> convertFromApiEntity(
            final List<com.atlassian.rm.teams.api.resource.availability.ResourceAvailability> availabilities) throws DataValidationException
    {
        final List<ResourceAvailability> converted = new ArrayList<>();
        for (final var availability : availabilities)
        {
            // The API title is unwrapped to null because DefaultResourceAvailability takes a
            // nullable title and wraps it again. The first invalid entry ends the loop with
            // DataValidationException.
            converted.add(new DefaultResourceAvailability(availability.getWeeklyHours(), availability.getTitle().orElse(null),
                    availability.getStartDate(), availability.getEndDate()));
        }
        return converted;
    }
}
