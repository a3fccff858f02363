/*
 * Translates an issue source description into a Lucene query in two steps. First it makes a Jira
 * JQL query with the injected JqlIssueSourceTranslator, then it turns that query into a bridge
 * Lucene query through the builder obtained from the proxy. The same ignorePermissions flag is
 * passed to both steps.
 */
package com.atlassian.rm.jpo.env.lucene.jql;

import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.query.Query;
import com.atlassian.rm.common.bridges.jira.lucene.LuceneQueryBuilderBridgeProxy;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;
import com.atlassian.rm.jpo.env.jql.IssueSourceTranslationException;
import com.atlassian.rm.jpo.env.jql.JqlIssueSourceTranslator;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component ("com.atlassian.rm.jpo.env.lucene.jql.JiraLuceneIssueSourceTranslator")
class JiraLuceneIssueSourceTranslator implements LuceneIssueSourceTranslator
{
    private final LuceneQueryBuilderBridgeProxy luceneQueryBuilderBridgeProxy;
    private final JqlIssueSourceTranslator<Query> jqlIssueSourceTranslator;

    @Autowired
    JiraLuceneIssueSourceTranslator (final LuceneQueryBuilderBridgeProxy luceneQueryBuilderBridgeProxy,
            final JqlIssueSourceTranslator<Query> jqlIssueSourceTranslator)
    {
        this.luceneQueryBuilderBridgeProxy = luceneQueryBuilderBridgeProxy;
        this.jqlIssueSourceTranslator = jqlIssueSourceTranslator;
    }

    @Override
    public Optional<com.atlassian.rm.common.bridges.lucene.Query> translate (final IssueSourceDescription issueSourceDescription, final boolean ignorePermissions)
            throws IssueSourceTranslationException
    {
        // When the JQL step yields nothing, the result is empty and the Lucene builder is never
        // called.
        final Optional<Query> jql = jqlIssueSourceTranslator.translate(issueSourceDescription, ignorePermissions);
        if (!jql.isPresent())
        {
            return Optional.empty();
        }
        return Optional.of(translate(jql.get(), ignorePermissions));
    }

    // This overload takes the Jira Query type, not the bridge Lucene Query returned by the public
    // overload.
    private com.atlassian.rm.common.bridges.lucene.Query translate (final Query jiraQuery, final boolean ignorePermissions)
            throws IssueSourceTranslationException
    {
        try
        {
            // The builder is fetched from the proxy on each call rather than held in a field.
            return luceneQueryBuilderBridgeProxy.get().createLuceneQuery(jiraQuery, ignorePermissions);
        }
        catch (final SearchException x)
        {
            // SearchException is wrapped with its cause, so callers see only
            // IssueSourceTranslationException from either step.
            throw new IssueSourceTranslationException("Failed to translate JQL.", x);
        }
    }
}
