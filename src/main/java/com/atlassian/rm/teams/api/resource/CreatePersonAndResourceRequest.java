/*
 * Immutable request that groups a team id, a description for a new person and the resource
 * description linking that person to the team, for ResourceService.createPersonAndResource. The
 * person part uses the general description type, so absences are not part of this request.
 */
package com.atlassian.rm.teams.api.resource;

import com.atlassian.rm.teams.api.person.GeneralPersonDescription;

public class CreatePersonAndResourceRequest
{
    private final long teamId;
    private final GeneralPersonDescription<String> person;
    private final FullResourceDescription resource;

    public CreatePersonAndResourceRequest(final long teamId, final GeneralPersonDescription<String> person, final FullResourceDescription resource)
    {
        this.teamId = teamId;
        this.person = person;
        this.resource = resource;
    }

    public long getTeamId()
    {
        return teamId;
    }

    public GeneralPersonDescription<String> getPerson()
    {
        return person;
    }

    public FullResourceDescription getResource()
    {
        return resource;
    }
}
