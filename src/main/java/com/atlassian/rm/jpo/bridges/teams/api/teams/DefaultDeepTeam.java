/*
 * Immutable DeepTeam built by TeamServiceBridge.getDeepTeams. It reuses CreateTeamRequest for
 * title, avatar URL and shareable, and adds the id and an unmodifiable copy of the resources.
 */
package com.atlassian.rm.jpo.bridges.teams.api.teams;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.basics.validation.Validation;

import java.util.List;
import java.util.Optional;

public class DefaultDeepTeam extends CreateTeamRequest implements DeepTeam
{
    private final long id;
    private final List<DeepResource> resources;

    public DefaultDeepTeam(final long id, final String title, final Optional<String> avatarUrl, final boolean shareable,
                           final List<DeepResource> resources) throws DataValidationException
    {
        // Title and avatar URL are checked here because the CreateTeamRequest constructor doesn't
        // check them.
        super(Validation.notNull(title), Validation.notNull(avatarUrl), shareable);
        this.id = id;
        this.resources = List.copyOf(resources);
    }

    @Override
    public long getId()
    {
        return id;
    }

    @Override
    public List<DeepResource> getResources()
    {
        return resources;
    }
}
