/*
 * Finds, among the top-level clauses of a permission query, the first one whose only field name is
 * the project id field given at construction, and returns it on its own.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.permission;

import com.atlassian.rm.common.bridges.lucene.Query;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

class PermissionQueryParser
{

    private final String projectIdFieldName;

    PermissionQueryParser(String projectIdFieldName)
    {
        this.projectIdFieldName = projectIdFieldName;
    }

    /**
     * Returns the first clause of the permission query that refers only to the project id field.
     */
    public Optional<Query> extractProjectIdQuery(Optional<Query> permissionQuery)
    {
        // An absent permission query yields an absent result without inspecting anything.
        if (!permissionQuery.isPresent())
        {
            return Optional.empty();
        }

        return getQueryWithOnlyProjectIdTermClauses(permissionQuery.get());
    }


    private Optional<Query> getQueryWithOnlyProjectIdTermClauses(Query query)
    {
        for (Query clause : query.extractClauses())
        {
            Set<String> clauseTerms = new HashSet<>();
            clause.recursivelyExtractFieldNames(clauseTerms);

            // A clause that also names any other field has more than one name and is skipped;
            // clauses are checked in order and the first match wins.
            if (clauseTerms.size() == 1 && clauseTerms.contains(projectIdFieldName)) // a query with just the projid term.
            {
                return Optional.of(clause);
            }
        }

        return Optional.empty();
    }
}
