// Stand-in of the host's saved filters: the filters of the host's data, their query text parsed.
package com.atlassian.jira.issue.search;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.standin.HostData;

import java.util.List;
import java.util.Locale;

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
     * The ids of the filters whose name holds the text, in any case.
     */
    public List<Long> findFilterIds(final String text)
    {
        final String wanted = text.toLowerCase(Locale.ROOT);
        return hostData.seed().filters.stream().filter(filter -> filter.name.toLowerCase(Locale.ROOT).contains(wanted)).map(filter -> filter.id).toList();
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
            return new SearchRequest(filter.id, result.getQuery(), filter.name);
        }).orElse(null);
    }
}
