/*
 * Column getters for resource rows, which link a team id and a person id and hold weekly hours and
 * join and leave dates.
 */
package com.atlassian.rm.teams.core.common.schema.tables;

public interface ResourceSchema
{
    Long getTeamId();

    Long getPersonId();

    Double getWeeklyHours();

    Long getJoinDate();

    Long getLeaveDate();
}
