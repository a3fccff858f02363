/*
 * Converts a parsed host query's where clause into a Lucene query. Unless told to skip
 * permissions, it ANDs that query with the logged-in user's permission query before wrapping the
 * result in the bridge's Query type. Failures of the host's conversion propagate as
 * SearchException.
 */
package com.atlassian.rm.common.bridges.jira.lucene;

import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.jql.query.LuceneQueryBuilder;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.query.Query;

import java.util.Optional;

import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Turns a parsed host query into a query of the host's issue index.
 */
@Component("com.atlassian.rm.common.bridges.jira.lucene.LuceneQueryBuilderBridge")
public class LuceneQueryBuilderBridge
{
    private final LuceneQueryBuilder luceneQueryBuilder;
    private final JiraAuthenticationContext authenticationContext;

    @Autowired
    LuceneQueryBuilderBridge(final LuceneQueryBuilder luceneQueryBuilder, final JiraAuthenticationContext authenticationContext)
    {
        this.luceneQueryBuilder = luceneQueryBuilder;
        this.authenticationContext = authenticationContext;
    }

    /**
     * Unless permissions are ignored, only issues of projects the current user may browse match.
     */
    public com.atlassian.rm.common.bridges.lucene.Query createLuceneQuery(final Query query, final boolean ignorePermissions)
            throws SearchException
    {
        // Only the where clause is converted, so any ordering in the parsed query is not carried
        // into the result.
        final org.apache.lucene.search.Query where = luceneQueryBuilder.createLuceneQuery(query.getWhereClause());
        if (ignorePermissions)
        {
            return new com.atlassian.rm.common.bridges.lucene.Query(where);
        }
        // Both clauses are MUST, so a document matches only if it meets the where clause and is
        // also allowed by the permission query. A matching issue in a project the user cannot
        // browse is dropped.
        final BooleanQuery permitted = new BooleanQuery();
        permitted.add(where, Occur.MUST);
        // Built with an empty project set, the same way as JiraLuceneQueryUtilities' overload with
        // no argument.
        permitted.add(luceneQueryBuilder.createPermissionQuery(authenticationContext.getLoggedInUser(), Optional.empty()), Occur.MUST);
        return new com.atlassian.rm.common.bridges.lucene.Query(permitted);
    }
}
