// Stand-in of the host's query-language AND of clauses.
package com.atlassian.query.clause;

import java.util.List;

public class AndClause implements Clause
{
    private final List<Clause> clauses;

    public AndClause(final List<Clause> clauses)
    {
        this.clauses = clauses;
    }

    public List<Clause> getClauses()
    {
        return clauses;
    }
}
