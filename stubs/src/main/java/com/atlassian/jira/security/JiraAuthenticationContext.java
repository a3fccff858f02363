// Stand-in of the host's authentication context: the user of the current request thread.
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;
import org.springframework.stereotype.Component;

@Component
public class JiraAuthenticationContext
{
    private final ThreadLocal<ApplicationUser> loggedInUser = new ThreadLocal<>();

    public ApplicationUser getLoggedInUser()
    {
        return loggedInUser.get();
    }

    public void setLoggedInUser(final ApplicationUser user)
    {
        loggedInUser.set(user);
    }
}
