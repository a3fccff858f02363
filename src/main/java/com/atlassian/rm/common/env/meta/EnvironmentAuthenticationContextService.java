/*
 * Reads the signed-in user from the host's authentication context on each call, keeps no user
 * state of its own, and exposes only that user's key.
 */
package com.atlassian.rm.common.env.meta;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.common.env.meta.EnvironmentAuthenticationContextService")
public class EnvironmentAuthenticationContextService
{
    private final JiraAuthenticationContext authenticationContext;

    @Autowired
    public EnvironmentAuthenticationContextService(final JiraAuthenticationContext authenticationContext)
    {
        this.authenticationContext = authenticationContext;
    }

    /**
     * The key of the signed-in user, null when nobody is signed in.
     */
    @Nullable
    public String getCurrentUserKey()
    {
        // The context is asked afresh on every call, so the key follows whichever user the current
        // thread runs as.
        final ApplicationUser user = authenticationContext.getLoggedInUser();
        // Anonymous access yields null instead of throwing, so callers must test for it.
        return user == null ? null : user.getKey();
    }
}
