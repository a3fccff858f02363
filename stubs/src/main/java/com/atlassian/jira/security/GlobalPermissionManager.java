// Stand-in of the host's global permissions: held by the groups that the seed's globalPermissions name for a key.
package com.atlassian.jira.security;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.standin.HostData;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GlobalPermissionManager
{
    private final HostData hostData;
    private final GroupManager groupManager;

    @Autowired
    public GlobalPermissionManager(final HostData hostData, final GroupManager groupManager)
    {
        this.hostData = hostData;
        this.groupManager = groupManager;
    }

    public boolean hasPermission(final GlobalPermissionKey permission, final ApplicationUser user)
    {
        // A null user always gets false here, while Jira checks the permission for the anonymous
        // user.
        return user != null && !Collections.disjoint(hostData.seed().globalPermissions.getOrDefault(permission.name(), List.of()),
                groupManager.getGroupNamesForUser(user));
    }
}
