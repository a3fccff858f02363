/*
 * Column getters for person absence rows: the owning person id, a title that DefaultPersonService
 * reads as nullable, and start and end dates.
 */
package com.atlassian.rm.teams.core.common.schema.tables;

public interface PersonAbsenceSchema
{
    Long getPersonId();

    String getTitle();

    Long getStartDate();

    Long getEndDate();
}
