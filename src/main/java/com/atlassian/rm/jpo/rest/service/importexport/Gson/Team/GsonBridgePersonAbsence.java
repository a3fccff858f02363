/*
 * Converts a person absence to and from its JSON form: an optional title, plus start and end dates
 * as longs.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Team;

import com.atlassian.rm.common.basics.gson.entities.GsonEntity;
import com.atlassian.rm.jpo.bridges.teams.api.persons.absences.PersonAbsence;
import com.google.gson.annotations.Expose;

import java.util.Optional;

public class GsonBridgePersonAbsence implements GsonEntity
{
    @Expose
    private String title;
    @Expose
    private long startDate;
    @Expose
    private long endDate;

    public static GsonBridgePersonAbsence fromPersonAbsence(final PersonAbsence absence)
    {
        final GsonBridgePersonAbsence gson = new GsonBridgePersonAbsence();
        // An empty title becomes null, and toPersonAbsence turns null back into empty, so the
        // title survives the round trip.
        gson.title = absence.getTitle().orElse(null);
        gson.startDate = absence.getStartDate();
        gson.endDate = absence.getEndDate();
        return gson;
    }

    public PersonAbsence toPersonAbsence()
    {
        // Dates missing from the JSON arrive here as 0.
        return new PersonAbsence(Optional.ofNullable(title), startDate, endDate);
    }
}
