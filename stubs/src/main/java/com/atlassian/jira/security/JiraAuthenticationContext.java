// Stand-in of the host's authentication context: the user of the current request thread.
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import org.springframework.stereotype.Component;

@Component
public class JiraAuthenticationContext
{
    private final ThreadLocal<ApplicationUser> loggedInUser = new ThreadLocal<>();

    public ApplicationUser getLoggedInUser()
    {
        return loggedInUser.get();
    }

    public ApplicationUser getUser()
    {
        return getLoggedInUser();
    }

    public I18nHelper getI18nHelper()
    {
        return new I18nHelper();
    }

    public void setLoggedInUser(final ApplicationUser user)
    {
        loggedInUser.set(user);
    }
}
