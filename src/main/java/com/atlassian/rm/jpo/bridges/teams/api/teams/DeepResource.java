/*
 * Read-only view of a team member with its Person already loaded, not just a person id, plus
 * weekly hours, join and leave dates and availability periods.
 */
package com.atlassian.rm.jpo.bridges.teams.api.teams;

import com.atlassian.rm.jpo.bridges.teams.api.persons.Person;
import com.atlassian.rm.jpo.bridges.teams.api.resources.availability.ResourceAvailability;

import java.util.List;
import java.util.Optional;

public interface DeepResource
{
    long getId();

    Person getPerson();

    Optional<Double> getWeeklyHours();

    Optional<Long> getJoinDate();

    Optional<Long> getLeaveDate();

    List<ResourceAvailability> getAvailabilities();
}
