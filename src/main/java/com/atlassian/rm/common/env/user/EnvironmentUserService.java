/*
 * Converts host users into the plug-in's own User type and answers whether the current user may
 * browse users. getUsers resolves each key through UserManager, one at a time, and leaves out keys
 * with no user, so the returned map can be smaller than the input.
 */
package com.atlassian.rm.common.env.user;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The host's users. The host keeps no avatars for the plug-in to show.
 */
@Component("com.atlassian.rm.common.env.user.EnvironmentUserService")
public class EnvironmentUserService
{
    private final UserManager userManager;
    private final GlobalPermissionManager globalPermissionManager;
    private final JiraAuthenticationContext authenticationContext;

    @Autowired
    public EnvironmentUserService(final UserManager userManager, final GlobalPermissionManager globalPermissionManager,
                                  final JiraAuthenticationContext authenticationContext)
    {
        this.userManager = userManager;
        this.globalPermissionManager = globalPermissionManager;
        this.authenticationContext = authenticationContext;
    }

    /**
     * Whether the current user holds the host's global permission to browse users.
     */
    public boolean canBrowseUsers()
    {
        // The logged-in user, which may be null for anonymous access, is passed straight to the
        // permission manager.
        return globalPermissionManager.hasPermission(GlobalPermissionKey.USER_PICKER, authenticationContext.getLoggedInUser());
    }

    /**
     * The users of these user keys that exist, by user key.
     */
    public Map<String, User> getUsers(final Collection<String> userIds)
    {
        // This is a HashMap, so the result has no order and repeated keys in the input collapse
        // into one entry.
        final Map<String, User> users = new HashMap<>();
        for (final String userId : userIds)
        {
            // Each key costs one lookup, so for the keys [a, b] where only a exists, the result is
            // {a -> User}.
            final ApplicationUser user = userManager.getUserByKey(userId);
            if (user != null)
            {
                // A missing e-mail becomes an empty Optional, and the avatar is always empty. The
                // map key is the key that was asked for, while the User carries user.getKey().
                users.put(userId, new User(user.getDisplayName(), Optional.ofNullable(user.getEmailAddress()), Optional.empty(), user.getKey(),
                        user.getName()));
            }
        }
        return users;
    }
}
