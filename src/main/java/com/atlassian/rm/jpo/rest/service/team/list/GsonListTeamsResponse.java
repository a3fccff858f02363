/*
 * Response for listing teams: the teams together with a list of persons, serialized side by side.
 */
package com.atlassian.rm.jpo.rest.service.team.list;

import com.atlassian.rm.jpo.rest.service.person.list.GsonPerson;
import com.google.gson.annotations.Expose;

import java.util.List;

public class GsonListTeamsResponse
{
    @Expose
    private final List<GsonDeepTeam> teams;
    @Expose
    private final List<GsonPerson> persons;

    /**
     * Stores both lists as given, without copying.
     */
    public GsonListTeamsResponse(final List<GsonDeepTeam> teams, final List<GsonPerson> persons)
    {
        this.teams = teams;
        this.persons = persons;
    }
}
