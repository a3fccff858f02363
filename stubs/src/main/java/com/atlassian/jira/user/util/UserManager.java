// Stand-in of the host's user manager over the users of the host's data.
package com.atlassian.jira.user.util;

import com.atlassian.jira.standin.HostData;
import com.atlassian.jira.user.ApplicationUser;

import org.springframework.stereotype.Component;

@Component
public class UserManager
{
    private final HostData hostData;

    public UserManager(final HostData hostData)
    {
        this.hostData = hostData;
    }

    /**
     * Null when there is no user with the name.
     */
    public ApplicationUser getUserByName(final String name)
    {
        return hostData.user(name).map(ApplicationUser::new).orElse(null);
    }

    /**
     * Null when there is no user with the key.
     */
    public ApplicationUser getUserByKey(final String key)
    {
        return hostData.seed().users.stream().filter(user -> user.key.equals(key)).findFirst().map(ApplicationUser::new).orElse(null);
    }
}
