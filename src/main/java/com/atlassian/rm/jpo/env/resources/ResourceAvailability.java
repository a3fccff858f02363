/*
 * One availability period: weekly hours between a start and end date, optionally titled.
 */
package com.atlassian.rm.jpo.env.resources;

import java.util.Optional;

public interface ResourceAvailability
{
    double getWeeklyHours();

    Optional<String> getTitle();

    long getStartDate();

    long getEndDate();
}
