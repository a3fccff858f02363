/*
 * Snapshot of a team's id, title, optional avatar URL and shareable flag.
 * DefaultEnvironmentTeamService.updateTeam uses one as the base it merges changes onto, and
 * returns it.
 */
package com.atlassian.rm.jpo.env.teams;

import java.util.Optional;

public class Team
{
    private final long id;
    private final String title;
    private final Optional<String> avatarUrl;
    private final boolean shareable;

    public Team(final long id, final String title, final Optional<String> avatarUrl, final boolean shareable)
    {
        this.id = id;
        this.title = title;
        this.avatarUrl = avatarUrl;
        this.shareable = shareable;
    }

    public long getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public Optional<String> getAvatarUrl()
    {
        return avatarUrl;
    }

    public boolean isShareable()
    {
        return shareable;
    }
}
