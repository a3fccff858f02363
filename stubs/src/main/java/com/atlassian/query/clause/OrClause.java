// Stand-in of the host's query-language OR of clauses.
package com.atlassian.query.clause;

import java.util.List;

public class OrClause implements Clause
{
    private final List<Clause> clauses;

    public OrClause(final List<Clause> clauses)
    {
        this.clauses = clauses;
    }

    public List<Clause> getClauses()
    {
        return clauses;
    }
}
