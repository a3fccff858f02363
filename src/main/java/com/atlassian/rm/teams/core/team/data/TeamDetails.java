/*
 * Holds one team and one membership row, both fixed at construction. In the shown class there are
 * no accessors, so the values are only stored.
 */
package com.atlassian.rm.teams.core.team.data;

import com.atlassian.rm.teams.api.resource.FullResourceDescription;
import com.atlassian.rm.teams.api.resource.Resource;
import com.atlassian.rm.teams.api.team.Team;

/**
 * A team together with one person's membership in it.
 */
public class TeamDetails
{
    private final Team team;
    private final Resource<FullResourceDescription> resource;

    public TeamDetails(final Team team, final Resource<FullResourceDescription> resource)
    {
        this.team = team;
        this.resource = resource;
    }
}
