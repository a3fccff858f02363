/*
 * Describes a new team membership for a person: required team and person ids, optional hours and
 * dates, and availability periods.
 */
package com.atlassian.rm.jpo.env.resources;

import java.util.List;
import java.util.Optional;

public interface EnvironmentCreateResourceRequest
{
    long getTeamId();

    long getPersonId();

    Optional<Double> getWeeklyHours();

    Optional<Long> getJoinDate();

    Optional<Long> getLeaveDate();

    List<ResourceAvailability> getAvailabilities();
}
