/*
 * Immutable DeepResource that TeamServiceBridge.getDeepTeams builds for each team member. The
 * person and the optional values pass Validation.notNull, and the availability list is copied.
 */
package com.atlassian.rm.jpo.bridges.teams.api.teams;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.basics.validation.Validation;
import com.atlassian.rm.jpo.bridges.teams.api.persons.Person;
import com.atlassian.rm.jpo.bridges.teams.api.resources.availability.ResourceAvailability;

import java.util.List;
import java.util.Optional;

public class DefaultDeepResource implements DeepResource
{
    private final long id;
    private final Person person;
    private final Optional<Double> weeklyHours;
    private final Optional<Long> joinDate;
    private final Optional<Long> leaveDate;
    private final List<ResourceAvailability> availabilities;

    /**
     * The constructor declares DataValidationException from these checks. getDeepTeams passes a
     * null person when getPersons had no entry for the member's person id, and that null reaches
     * the check below.
     */
    public DefaultDeepResource(final long id, final Person person, final Optional<Double> weeklyHours, final Optional<Long> joinDate,
                               final Optional<Long> leaveDate, final List<ResourceAvailability> availabilities) throws DataValidationException
    {
        this.id = id;
        this.person = Validation.notNull(person);
        this.weeklyHours = Validation.notNull(weeklyHours);
        this.joinDate = Validation.notNull(joinDate);
        this.leaveDate = Validation.notNull(leaveDate);
        // List.copyOf makes an unmodifiable snapshot and throws NullPointerException on a null
        // list or element, so getAvailabilities can return the field itself.
        this.availabilities = List.copyOf(availabilities);
    }

    @Override
    public long getId()
    {
        return id;
    }

    @Override
    public Person getPerson()
    {
        return person;
    }

    @Override
    public Optional<Double> getWeeklyHours()
    {
        return weeklyHours;
    }

    @Override
    public Optional<Long> getJoinDate()
    {
        return joinDate;
    }

    @Override
    public Optional<Long> getLeaveDate()
    {
        return leaveDate;
    }

    @Override
    public List<ResourceAvailability> getAvailabilities()
    {
        return availabilities;
    }
}
