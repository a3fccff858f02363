// Stand-in of the host's user, one of the users of the host's data.
package com.atlassian.jira.user;

import com.atlassian.jira.standin.HostData;

public class ApplicationUser
{
    private final HostData.User user;

    public ApplicationUser(final HostData.User user)
    {
        this.user = user;
    }

    public String getKey()
    {
        return user.key;
    }

    public String getName()
    {
        return user.name;
    }

    public String getUsername()
    {
        return user.name;
    }

    public String getDisplayName()
    {
        return user.displayName;
    }

    public String getEmailAddress()
    {
        return user.email;
    }
}
