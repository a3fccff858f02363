/*
 * Holds, immutably, what the plug-in shows of a host user. As EnvironmentUserService fills it,
 * title holds the display name and userId holds the user key.
 */
package com.atlassian.rm.common.env.user;

import java.util.Optional;

/**
 * A user of the host: display name, e-mail, avatar address, user key and user name.
 */
public class User
{
    private final String title;
    /**
     * The Optional fields mark values that can be absent: the e-mail when the host has none, and
     * the avatar, which EnvironmentUserService always leaves empty. The constructor stores
     * whatever it is given, without null checks.
     */
    private final Optional<String> email;
    private final Optional<String> avatarUrl;
    private final String userId;
    private final String username;

    public User(final String title, final Optional<String> email, final Optional<String> avatarUrl, final String userId, final String username)
    {
        this.title = title;
        this.email = email;
        this.avatarUrl = avatarUrl;
        this.userId = userId;
        this.username = username;
    }

    public String getTitle()
    {
        return title;
    }

    public Optional<String> getEmail()
    {
        return email;
    }

    public Optional<String> getAvatarUrl()
    {
        return avatarUrl;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getUsername()
    {
        return username;
    }
}
