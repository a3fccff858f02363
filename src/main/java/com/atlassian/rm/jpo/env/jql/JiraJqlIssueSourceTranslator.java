/*
 * Turns an issue source description into a host query object according to the source's type. A
 * project source gets a newly built query, while filter and board sources are looked up through
 * the search request manager and the board manager. It holds only the two injected managers and
 * keeps no state between calls.
 */
package com.atlassian.rm.jpo.env.jql;

import com.atlassian.jira.agile.BoardManager;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.SearchRequestManager;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.query.Query;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A project source is "project = id", a filter source the filter's query, a board source its board's filter's query; an
 * unknown filter or board translates to nothing. Permissions are applied
 * when the query is run, so ignorePermissions changes nothing here.
 */
@Component("com.atlassian.rm.jpo.env.jql.JiraJqlIssueSourceTranslator")
class JiraJqlIssueSourceTranslator implements JqlIssueSourceTranslator<Query>
{
    private final SearchRequestManager searchRequestManager;
    private final BoardManager boardManager;

    @Autowired
    JiraJqlIssueSourceTranslator(final SearchRequestManager searchRequestManager, final BoardManager boardManager)
    {
        this.searchRequestManager = searchRequestManager;
        this.boardManager = boardManager;
    }

    @Override
    public Optional<Query> translate(final IssueSourceDescription issueSource, final boolean ignorePermissions)
            throws IssueSourceTranslationException
    {
        switch (issueSource.getType())
        {
            case Project:
                // The source value is parsed as a numeric project id. A non-numeric value throws
                // NumberFormatException, which reaches the caller without being wrapped in
                // IssueSourceTranslationException.
                return Optional.of(JqlQueryBuilder.newBuilder().where().project().eq(Long.parseLong(issueSource.getValue())).buildQuery());
            case Filter:
                return filterQuery(Long.parseLong(issueSource.getValue()));
            default:
                // Every type other than Project and Filter is treated as a board id. An unknown
                // board gives an empty Optional before any filter lookup, and a board whose filter
                // is missing also ends empty through filterQuery.
                return boardManager.getBoard(Long.parseLong(issueSource.getValue())).flatMap(board -> filterQuery(board.getFilterId()));
        }
    }

    private Optional<Query> filterQuery(final long filterId)
    {
        final SearchRequest filter = searchRequestManager.getSearchRequestById(filterId);
        // A null lookup result becomes an empty Optional instead of an exception, which lets board
        // translation chain through flatMap.
        return filter == null ? Optional.empty() : Optional.of(filter.getQuery());
    }
}
