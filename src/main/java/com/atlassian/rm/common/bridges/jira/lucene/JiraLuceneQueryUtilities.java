/*
 * Builds the current user's project permission query through the host's LuceneQueryBuilder and
 * wraps it in the bridge's Query type. The query covers either all projects or only a given set of
 * project ids. Both capability flags always return true, so callers that branch on them always
 * take the supported path here.
 */
package com.atlassian.rm.common.bridges.jira.lucene;

import com.atlassian.jira.jql.query.LuceneQueryBuilder;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.rm.common.bridges.lucene.Query;

import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The host's permission query of the current user: its one clause is a disjunction of the
 * project-id terms of the projects the user may browse.
 */
@Component("com.atlassian.rm.common.bridges.jira.lucene.JiraLuceneQueryUtilities")
public class JiraLuceneQueryUtilities
{
    private final LuceneQueryBuilder luceneQueryBuilder;
    private final JiraAuthenticationContext authenticationContext;

    @Autowired
    JiraLuceneQueryUtilities(final LuceneQueryBuilder luceneQueryBuilder, final JiraAuthenticationContext authenticationContext)
    {
        this.luceneQueryBuilder = luceneQueryBuilder;
        this.authenticationContext = authenticationContext;
    }

    public boolean isProjectPermissionQueryParsable()
    {
        return true;
    }

    public boolean isRestrictedPermissionQueryNativelySupported()
    {
        return true;
    }

    public Query getProjectPermissionQueryForCurrentUser()
    {
        // Passes no project set, unlike the overload below, which passes the caller's ids.
        return new Query(luceneQueryBuilder.createPermissionQuery(authenticationContext.getLoggedInUser(), Optional.empty()));
    }

    public Query getProjectPermissionQueryForCurrentUser(final Set<Long> projectIds)
    {
        // The ids are passed on as given; an empty set gets no special treatment here.
        return new Query(luceneQueryBuilder.createPermissionQuery(authenticationContext.getLoggedInUser(), Optional.of(projectIds)));
    }
}
