// Stand-in of the host's query-language clause: a terminal clause, or an AND or OR of clauses.
package com.atlassian.query.clause;

/**
 * This declares nothing, whereas the host's clause also has a name, lists its sub-clauses and
 * accepts a clause visitor.
 */
public interface Clause
{
}
