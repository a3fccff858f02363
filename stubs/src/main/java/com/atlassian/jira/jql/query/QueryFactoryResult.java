// Stand-in of the host's index query made for one clause.
package com.atlassian.jira.jql.query;

import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;

public class QueryFactoryResult
{
    private final Query luceneQuery;

    public QueryFactoryResult(final Query luceneQuery)
    {
        this.luceneQuery = luceneQuery;
    }

    /**
     * Matches no issue.
     */
    public static QueryFactoryResult createFalseResult()
    {
        return new QueryFactoryResult(new BooleanQuery());
    }

    public Query getLuceneQuery()
    {
        return luceneQuery;
    }
}
