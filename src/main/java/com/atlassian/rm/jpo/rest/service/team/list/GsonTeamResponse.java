/*
 * Answers a team change with the changed team, related persons and, through the superclass, what
 * the operation changed.
 */
package com.atlassian.rm.jpo.rest.service.team.list;

import com.atlassian.rm.jpo.core.scenario.common.result.VerifiedScenarioOperationResult;
import com.atlassian.rm.jpo.rest.service.person.list.GsonPerson;
import com.atlassian.rm.jpo.rest.service.scenario.common.data.GsonScenarioModifyResult;
import com.google.gson.annotations.Expose;

import java.util.List;

public class GsonTeamResponse extends GsonScenarioModifyResult
{
    @Expose
    private final GsonDeepTeam team;
    @Expose
    private final List<GsonPerson> persons;

    private GsonTeamResponse(final GsonDeepTeam team, final List<GsonPerson> persons, final VerifiedScenarioOperationResult result)
    {
        // The superclass turns the change count and sequences into the changes and changeSequence
        // fields before the payload is set.
        super(result.getChangeCount(), result.getChangeSequence());
        this.team = team;
        this.persons = persons;
    }

    /**
     * The only way in, since the constructor is private.
     */
    public static GsonTeamResponse create(final GsonDeepTeam team, final List<GsonPerson> persons, final VerifiedScenarioOperationResult result)
    {
        return new GsonTeamResponse(team, persons, result);
    }
}
