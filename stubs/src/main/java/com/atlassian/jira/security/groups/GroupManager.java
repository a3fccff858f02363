// Stand-in of the host's group directory: the groups of the seed's users.
package com.atlassian.jira.security.groups;

import com.atlassian.jira.standin.HostData;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GroupManager
{
    private final HostData hostData;

    @Autowired
    public GroupManager(final HostData hostData)
    {
        this.hostData = hostData;
    }

    public Collection<String> getGroupNamesForUser(final ApplicationUser user)
    {
        return hostData.user(user.getName()).map(seedUser -> (Collection<String>) seedUser.groups).orElse(List.of());
    }
}
