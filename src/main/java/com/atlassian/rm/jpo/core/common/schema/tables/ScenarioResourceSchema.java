/*
 * Scenario row placing a person in a team, with hours and dates; availabilities are only flagged
 * here.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ScenarioResourceSchema extends ScenarioEntitySchema
{
    String getTeamItemKey();

    String getPersonItemKey();

    Double getWeeklyHours();

    boolean isWeeklyHoursChanged();

    Long getJoinDate();

    boolean isJoinDateChanged();

    Long getLeaveDate();

    boolean isLeaveDateChanged();

    boolean isAvailabilitiesChanged();
}
