/*
 * Fluent builder for CreateTeamRequest: each setter stores one value and returns this, and build()
 * passes the current values on.
 */
package com.atlassian.rm.jpo.bridges.teams.api.teams;

import java.util.Optional;

public class CreateTeamRequestBuilder
{
    /**
     * Stays null unless setTitle is called, and shareable defaults to false; build() checks
     * neither.
     */
    private String title;
    private Optional<String> avatarUrl = Optional.empty();
    private boolean shareable;

    public CreateTeamRequestBuilder setTitle(final String title)
    {
        this.title = title;
        return this;
    }

    public CreateTeamRequestBuilder setAvatarUrl(final Optional<String> avatarUrl)
    {
        this.avatarUrl = avatarUrl;
        return this;
    }

    public CreateTeamRequestBuilder setShareable(final boolean shareable)
    {
        this.shareable = shareable;
        return this;
    }

    public CreateTeamRequest build()
    {
        return new CreateTeamRequest(title, avatarUrl, shareable);
    }
}
