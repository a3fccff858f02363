/*
 * Fluent builder for CreateResourceRequest and the only way to make one outside its package.
 * Setters store values and return this, and build() passes them to the request constructor, where
 * the availabilities are converted.
 */
package com.atlassian.rm.jpo.bridges.teams.api.resources;

import com.atlassian.rm.jpo.bridges.teams.api.resources.availability.ResourceAvailability;

import java.util.List;
import java.util.Optional;

public class CreateResourceRequestBuilder
{
    /**
     * The team and person ids stay 0 when their setters are never called, and build() does not
     * check them.
     */
    private long teamId;
    private long personId;
    private Optional<Double> weeklyHours = Optional.empty();
    private Optional<Long> joinDate = Optional.empty();
    private Optional<Long> leaveDate = Optional.empty();
    /**
     * Empty by default, so a request without availabilities converts to an empty API list.
     */
    private List<ResourceAvailability> availabilities = List.of();

    public CreateResourceRequestBuilder setTeamId(final long teamId)
    {
        this.teamId = teamId;
        return this;
    }

    public CreateResourceRequestBuilder setPersonId(final long personId)
    {
        this.personId = personId;
        return this;
    }

    public CreateResourceRequestBuilder setWeeklyHours(final Optional<Double> weeklyHours)
    {
        this.weeklyHours = weeklyHours;
        return this;
    }

    public CreateResourceRequestBuilder setJoinDate(final Optional<Long> joinDate)
    {
        this.joinDate = joinDate;
        return this;
    }

    public CreateResourceRequestBuilder setLeaveDate(final Optional<Long> leaveDate)
    {
        this.leaveDate = leaveDate;
        return this;
    }

    public CreateResourceRequestBuilder setAvailabilities(final List<ResourceAvailability> availabilities)
    {
        // The list is kept by reference and only read at build(), so changes made to it before
        // build() are included.
        this.availabilities = availabilities;
        return this;
    }

    public CreateResourceRequest build()
    {
        return new CreateResourceRequest(teamId, personId, weeklyHours, joinDate, leaveDate, availabilities);
    }
}
