/*
 * A team member's optional weekly hours and join and leave dates, each of which may be empty.
 */
package com.atlassian.rm.teams.api.resource;

import java.util.Optional;

public interface GeneralResourceDescription
{
    Optional<Double> getWeeklyHours();

    Optional<Long> getJoinDate();

    Optional<Long> getLeaveDate();
}
