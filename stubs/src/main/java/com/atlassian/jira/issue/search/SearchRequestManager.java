// Stand-in of the host's saved filters: the filters of the host's data, their query text parsed.
package com.atlassian.jira.issue.search;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.standin.HostData;

import org.springframework.stereotype.Component;

@Component
public class SearchRequestManager
{
    private final HostData hostData;
    private final SearchService searchService;

    public SearchRequestManager(final HostData hostData, final SearchService searchService)
    {
        this.hostData = hostData;
        this.searchService = searchService;
    }

    /**
     * Null when there is no such filter.
     */
    public SearchRequest getSearchRequestById(final Long id)
    {
        return hostData.seed().filters.stream().filter(filter -> filter.id == id).findFirst().map(filter ->
        {
            final SearchService.ParseResult result = searchService.parseQuery(null, filter.jql);
            if (!result.isValid())
            {
                throw new IllegalStateException("Filter " + id + " holds an invalid query: " + result.getErrors().getErrorMessages());
            }
            return new SearchRequest(result.getQuery(), filter.name);
        }).orElse(null);
    }
}
