package com.atlassian.rm.jpo.env.jql;

import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.SearchRequestManager;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.query.Query;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A project source is "project = id", a filter source the filter's query. Permissions are applied
 * when the query is run, so ignorePermissions changes nothing here.
 */
@Component("com.atlassian.rm.jpo.env.jql.JiraJqlIssueSourceTranslator")
class JiraJqlIssueSourceTranslator implements JqlIssueSourceTranslator<Query>
{
    private final SearchRequestManager searchRequestManager;

    @Autowired
    JiraJqlIssueSourceTranslator(final SearchRequestManager searchRequestManager)
    {
        this.searchRequestManager = searchRequestManager;
    }

    @Override
    public Optional<Query> translate(final IssueSourceDescription issueSource, final boolean ignorePermissions)
            throws IssueSourceTranslationException
    {
        switch (issueSource.getType())
        {
            case Project:
                return Optional.of(JqlQueryBuilder.newBuilder().where().project().eq(Long.parseLong(issueSource.getValue())).buildQuery());
            case Filter:
                final SearchRequest filter = searchRequestManager.getSearchRequestById(Long.parseLong(issueSource.getValue()));
                return filter == null ? Optional.empty() : Optional.of(filter.getQuery());
            default:
                throw new IssueSourceTranslationException("Board issue sources cannot be translated: no board service is available.");
        }
    }
}
