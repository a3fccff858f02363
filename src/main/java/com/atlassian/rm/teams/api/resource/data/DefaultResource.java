/*
 * Immutable Resource holding its own id, the team and person ids it links, and a description of
 * any GeneralResourceDescription subtype. It can therefore carry either the general description or
 * the full one with availabilities. Every value is returned exactly as given.
 */
package com.atlassian.rm.teams.api.resource.data;

import com.atlassian.rm.teams.api.resource.GeneralResourceDescription;
import com.atlassian.rm.teams.api.resource.Resource;

public class DefaultResource<D extends GeneralResourceDescription> implements Resource<D>
{
    private final long id;
    private final long teamId;
    private final long personId;
    private final D description;

    public DefaultResource(final long id, final long teamId, final long personId, final D description)
    {
        this.id = id;
        this.teamId = teamId;
        this.personId = personId;
        this.description = description;
    }

    @Override
    public long getId()
    {
        return id;
    }

    @Override
    public long getTeamId()
    {
        return teamId;
    }

    @Override
    public long getPersonId()
    {
        return personId;
    }

    @Override
    public D getDescription()
    {
        return description;
    }
}
