/*
 * Column getters for availability rows: the owning resource id, title, weekly hours, and start and
 * end dates, matching the fields of ResourceAvailability.
 */
package com.atlassian.rm.teams.core.common.schema.tables;

public interface ResourceAvailabilitySchema
{
    Long getResourceId();

    String getTitle();

    Double getWeeklyHours();

    Long getStartDate();

    Long getEndDate();
}
