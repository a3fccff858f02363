// Stand-in of the host's user search over the users of the host's data.
package com.atlassian.jira.bc.user.search;

import com.atlassian.jira.standin.HostData;
import com.atlassian.jira.user.ApplicationUser;

import org.springframework.stereotype.Component;

@Component
public class UserSearchService
{
    private final HostData hostData;

    public UserSearchService(final HostData hostData)
    {
        this.hostData = hostData;
    }

    public Iterable<ApplicationUser> findUsersByEmail(final String email)
    {
        return hostData.seed().users.stream().filter(user -> email.equalsIgnoreCase(user.email)).map(ApplicationUser::new).toList();
    }
}
