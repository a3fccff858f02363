// Stand-in of the host's search hit: the document and the names of the named queries it matched.
package com.atlassian.jira.search.response;

import com.atlassian.jira.search.Document;

import java.util.Set;

public class SearchHit
{
    private final Document document;
    private final Set<String> matchedQueries;

    public SearchHit(final Document document, final Set<String> matchedQueries)
    {
        this.document = document;
        this.matchedQueries = matchedQueries;
    }

    public Document getDocument()
    {
        return document;
    }

    public Set<String> getMatchedQueries()
    {
        return matchedQueries;
    }
}
