/*
 * Read-only interface that AvailabilityConverter maps to and from the teams API availability type.
 */
package com.atlassian.rm.jpo.bridges.teams.api.resources.availability;

import java.util.Optional;

/**
 * The weekly hours a member gives the team between two dates.
 */
public interface ResourceAvailability
{
    double getWeeklyHours();

    Optional<String> getTitle();

    long getStart();

    long getEnd();
}
