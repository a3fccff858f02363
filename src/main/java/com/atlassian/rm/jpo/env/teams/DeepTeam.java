/*
 * A team together with its memberships, as built by DefaultEnvironmentTeamService.getDeepTeams;
 * the resource list is stored and returned as the same instance.
 */
package com.atlassian.rm.jpo.env.teams;

import com.atlassian.rm.jpo.env.resources.Resource;

import java.util.List;
import java.util.Optional;

public class DeepTeam extends Team
{
    private final List<Resource> resources;

    public DeepTeam(final long id, final String title, final Optional<String> avatarUrl, final boolean shareable, final List<Resource> resources)
    {
        super(id, title, avatarUrl, shareable);
        this.resources = resources;
    }

    public List<Resource> getResources()
    {
        return resources;
    }
}
