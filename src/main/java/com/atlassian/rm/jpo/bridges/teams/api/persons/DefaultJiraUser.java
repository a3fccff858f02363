/*
 * Immutable JiraUser value, built either from its five parts or from an environment User through
 * create. Every part goes through Validation.notNull, so the constructor can throw
 * DataValidationException, and the getters just return the stored values.
 */
package com.atlassian.rm.jpo.bridges.teams.api.persons;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.basics.validation.Validation;
import com.atlassian.rm.common.env.user.User;

import java.util.Optional;

public class DefaultJiraUser implements JiraUser
{
    private final String title;
    private final Optional<String> email;
    private final Optional<String> avatarUrl;
    private final String jiraUserId;
    private final String jiraUsername;

    /**
     * Email and avatar URL are Optionals that must not themselves be null; an absent email is
     * Optional.empty(), not null.
     */
    public DefaultJiraUser(final String title, final Optional<String> email, final Optional<String> avatarUrl, final String jiraUserId,
                           final String jiraUsername) throws DataValidationException
    {
        this.title = Validation.notNull(title);
        this.email = Validation.notNull(email);
        this.avatarUrl = Validation.notNull(avatarUrl);
        this.jiraUserId = Validation.notNull(jiraUserId);
        this.jiraUsername = Validation.notNull(jiraUsername);
    }

    /**
     * Copies title, email, avatar URL, user id and username from the User in that order. The user
     * id becomes getJiraUserId and the username becomes getJiraUsername.
     */
    public static DefaultJiraUser create(final User user) throws DataValidationException
    {
        return new DefaultJiraUser(user.getTitle(), user.getEmail(), user.getAvatarUrl(), user.getUserId(), user.getUsername());
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public Optional<String> getEmail()
    {
        return email;
    }

    @Override
    public Optional<String> getAvatarUrl()
    {
        return avatarUrl;
    }

    @Override
    public String getJiraUserId()
    {
        return jiraUserId;
    }

    @Override
    public String getJiraUsername()
    {
        return jiraUsername;
    }
}
