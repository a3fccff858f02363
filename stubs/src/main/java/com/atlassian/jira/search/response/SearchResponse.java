// Stand-in of the host's answer to a document search.
package com.atlassian.jira.search.response;

import java.util.List;

public class SearchResponse
{
    private final List<SearchHit> hits;

    public SearchResponse(final List<SearchHit> hits)
    {
        this.hits = hits;
    }

    public List<SearchHit> getHits()
    {
        return hits;
    }
}
