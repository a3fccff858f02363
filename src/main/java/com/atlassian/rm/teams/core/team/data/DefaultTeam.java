/*
 * A Team that stores only its id and reads title, avatar URL and shareability from the wrapped
 * TeamDescription on every call. A later change to that description object would therefore show
 * through the getters.
 */
package com.atlassian.rm.teams.core.team.data;

import com.atlassian.rm.teams.api.team.Team;
import com.atlassian.rm.teams.api.team.TeamDescription;

import java.util.Optional;

public class DefaultTeam implements Team
{
    private final long id;
    private final TeamDescription description;

    public DefaultTeam(final long id, final TeamDescription description)
    {
        this.id = id;
        // A null description is accepted here, but then every getter except getId throws
        // NullPointerException.
        this.description = description;
    }

    @Override
    public long getId()
    {
        return id;
    }

    @Override
    public String getTitle()
    {
        return description.getTitle();
    }

    @Override
    public Optional<String> getAvatarUrl()
    {
        return description.getAvatarUrl();
    }

    @Override
    public boolean isShareable()
    {
        return description.isShareable();
    }
}
