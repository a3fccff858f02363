/*
 * Answers Lucene permission and parsing requests for the planning code. It delegates to the Jira
 * query utilities, fetched from the proxy on each call, and to the environment index service for
 * field parsers, and it holds no state of its own.
 */
package com.atlassian.rm.jpo.env.lucene;

import com.atlassian.rm.common.bridges.jira.lucene.JiraLuceneQueryUtilities;
import com.atlassian.rm.common.bridges.jira.lucene.JiraLuceneQueryUtilitiesProxy;
import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.bridges.lucene.QueryParser;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;

import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component ("com.atlassian.rm.jpo.env.lucene.JiraLuceneQueryService")
class JiraLuceneQueryService implements EnvironmentLuceneQueryService
{
    private final EnvironmentIndexService indexService;
    private final JiraLuceneQueryUtilitiesProxy jiraLuceneQueryUtilitiesProxy;

    @Autowired
    JiraLuceneQueryService(EnvironmentIndexService indexService, JiraLuceneQueryUtilitiesProxy jiraLuceneQueryUtilitiesProxy)
    {
        this.indexService = indexService;
        this.jiraLuceneQueryUtilitiesProxy = jiraLuceneQueryUtilitiesProxy;
    }

    @Override
    public boolean isProjectPermissionQueryParsable()
    {
        return jiraLuceneQueryUtilitiesProxy.get().isProjectPermissionQueryParsable();
    }

    @Override
    public boolean isRestrictedPermissionQueryNativelySupported()
    {
        return jiraLuceneQueryUtilitiesProxy.get().isRestrictedPermissionQueryNativelySupported();
    }

    @Override
    public Optional<Query> getProjectPermissionQuery()
    {
        // Optional.of means this method never returns empty; a null from the utilities would throw
        // NullPointerException.
        return Optional.of(jiraLuceneQueryUtilitiesProxy.get().getProjectPermissionQueryForCurrentUser());
    }

    @Override
    public Optional<Query> getProjectPermissionQuery(Set<Long> relevantProjectIds)
    {
        // The project-restricted variant is reached through a cast, so the proxy must return a
        // JiraLuceneQueryUtilities instance or a ClassCastException is thrown.
        return Optional.of(((JiraLuceneQueryUtilities) jiraLuceneQueryUtilitiesProxy.get()).getProjectPermissionQueryForCurrentUser(relevantProjectIds));
    }

    @Override
    public QueryParser createParserFor(String fieldName)
    {
        return indexService.getQueryParserFor(fieldName);
    }
}
