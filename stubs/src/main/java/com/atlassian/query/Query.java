// Stand-in of the host's parsed query-language query.
package com.atlassian.query;

import com.atlassian.query.clause.Clause;

public class Query
{
    private final Clause whereClause;

    /**
     * A null where clause selects every issue.
     */
    public Query(final Clause whereClause)
    {
        this.whereClause = whereClause;
    }

    public Clause getWhereClause()
    {
        return whereClause;
    }
}
