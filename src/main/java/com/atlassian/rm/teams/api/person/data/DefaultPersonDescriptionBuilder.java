/*
 * Fluent builder for a DefaultPersonDescription keyed by String host user ids. builder() starts
 * with all three optionals empty, each setter replaces one value and returns the same builder, and
 * build() creates the description from the current values. There is no setter for absences: build
 * always passes List.of(), so every built description has an empty absence list that cannot be
 * modified. A builder can be reused, and each build reads whatever values are set at that moment.
 */
package com.atlassian.rm.teams.api.person.data;

import java.util.List;
import java.util.Optional;

public final class DefaultPersonDescriptionBuilder
{
    private Optional<String> title = Optional.empty();
    private Optional<String> avatarUrl = Optional.empty();
    private Optional<String> jiraUser = Optional.empty();

    private DefaultPersonDescriptionBuilder()
    {
    }

    public static DefaultPersonDescriptionBuilder builder()
    {
        return new DefaultPersonDescriptionBuilder();
    }

    public DefaultPersonDescriptionBuilder setTitle(final Optional<String> title)
    {
        this.title = title;
        return this;
    }

    public DefaultPersonDescriptionBuilder setAvatarUrl(final Optional<String> avatarUrl)
    {
        this.avatarUrl = avatarUrl;
        return this;
    }

    public DefaultPersonDescriptionBuilder setJiraUser(final Optional<String> jiraUser)
    {
        this.jiraUser = jiraUser;
        return this;
    }

    public DefaultPersonDescription<String> build()
    {
        return new DefaultPersonDescription<>(title, avatarUrl, jiraUser, List.of());
    }
}
