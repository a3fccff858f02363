/*
 * Immutable TeamDescription that stores the title, avatar URL and shareable flag exactly as given.
 * The title is a plain String rather than an Optional, and the constructor performs no checks.
 */
package com.atlassian.rm.teams.api.team.data;

import com.atlassian.rm.teams.api.team.TeamDescription;

import java.util.Optional;

public class DefaultTeamDescription implements TeamDescription
{
    private final String title;
    private final Optional<String> avatarUrl;
    private final boolean shareable;

    public DefaultTeamDescription(final String title, final Optional<String> avatarUrl, final boolean shareable)
    {
        this.title = title;
        this.avatarUrl = avatarUrl;
        this.shareable = shareable;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public Optional<String> getAvatarUrl()
    {
        return avatarUrl;
    }

    @Override
    public boolean isShareable()
    {
        return shareable;
    }
}
