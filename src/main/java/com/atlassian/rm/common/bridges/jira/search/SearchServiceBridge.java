/*
 * Passes query parsing, paged and streamed searches and counts to the host's SearchService for a
 * given user. It adds three helpers: collecting issue ids from a stream, collecting distinct
 * project ids from the first page of a search, and fetching index documents tagged by named source
 * queries. getIssueIds closes its stream itself, but streamSearch returns the stream open, so
 * closing it falls to the caller.
 */
package com.atlassian.rm.common.bridges.jira.search;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.issue.search.SearchStreamResults;
import com.atlassian.jira.search.response.SearchResponse;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.common.bridges.jira.search.SearchServiceBridge")
public class SearchServiceBridge
{
    private final SearchService searchService;

    @Autowired
    SearchServiceBridge(final SearchService searchService)
    {
        this.searchService = searchService;
    }

    public SearchService.ParseResult parseQuery(final ApplicationUser user, final String jql)
    {
        return searchService.parseQuery(user, jql);
    }

    public SearchResults<Issue> search(final ApplicationUser user, final Query query, final PagerFilter pager) throws SearchException
    {
        // The pager decides which slice of the results comes back; the host applies its own
        // permission checks for the user.
        return searchService.search(user, query, pager);
    }

    public SearchStreamResults<Issue> streamSearch(final ApplicationUser user, final Query query) throws SearchException
    {
        return searchService.streamSearch(user, query);
    }

    public long searchIssueCount(final ApplicationUser user, final Query query) throws SearchException
    {
        return searchService.searchCount(user, query);
    }

    public Collection<Long> getIssueIds(final ApplicationUser user, final Query query) throws SearchException
    {
        // Try-with-resources closes the stream even when mapping fails. toList completes before
        // the close, so the returned list is full and unmodifiable.
        try (SearchStreamResults<Issue> results = searchService.streamSearch(user, query))
        {
            return results.stream().map(Issue::getId).toList();
        }
    }

    /**
     * The projects of the first issues of the query, at most limit of them; with the permission check only those the
     * user may see. A query the host cannot search fails with IllegalArgumentException.
     */
    public Set<Long> getProjectFromQuery(final ApplicationUser user, final Query query, final boolean withPermissionCheck, final long limit)
    {
        // PagerFilter takes an int, so the limit is capped at Integer.MAX_VALUE before the cast. A
        // limit of 5,000,000,000 becomes 2,147,483,647 rather than wrapping to 705,032,704.
        final PagerFilter pager = new PagerFilter((int) Math.min(limit, Integer.MAX_VALUE));
        try
        {
            // Without the check, the search overrides security, so issues the user cannot see
            // still contribute their projects.
            final SearchResults<Issue> results = withPermissionCheck ? searchService.search(user, query, pager)
                    : searchService.searchOverrideSecurity(user, query, pager);
            // LinkedHashSet keeps projects in first-seen order and drops repeats, so ten issues in
            // two projects give two ids. The limit bounds the issues read, not the projects
            // returned.
            final Set<Long> projectIds = new LinkedHashSet<>();
            results.getResults().forEach(issue -> projectIds.add(issue.getProjectId()));
            return projectIds;
        }
        catch (final SearchException e)
        {
            // The checked SearchException becomes unchecked here, keeping its message and its
            // cause.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * The index documents of the page of issues, each with the ids of the source queries it matches.
     */
    public SearchResponse searchIssueDocuments(final ApplicationUser user, final Query query, final PagerFilter pager,
                                               final Map<Long, Query> sourceIdToQueryMap) throws SearchException
    {
        final Map<String, Query> namedQueries = new LinkedHashMap<>();
        // Each source id becomes its decimal string as a query name (42L becomes "42"), inserted
        // in the source map's iteration order.
        sourceIdToQueryMap.forEach((sourceId, sourceQuery) -> namedQueries.put(String.valueOf(sourceId), sourceQuery));
        return searchService.searchDocuments(user, query, pager, namedQueries);
    }
}
