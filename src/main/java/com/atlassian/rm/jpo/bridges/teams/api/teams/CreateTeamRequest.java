/*
 * Team description for TeamServiceBridge.createTeam, made through CreateTeamRequestBuilder. It is
 * also the base of DefaultDeepTeam, which adds an id and resources.
 */
package com.atlassian.rm.jpo.bridges.teams.api.teams;

import java.util.Optional;

public class CreateTeamRequest implements Team
{
    private final String title;
    private final Optional<String> avatarUrl;
    private final boolean shareable;

    /**
     * No null checks here; DefaultDeepTeam checks title and avatar URL before calling this.
     */
    CreateTeamRequest(final String title, final Optional<String> avatarUrl, final boolean shareable)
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
