/*
 * Matches against a fixed set of document numbers.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation;

import java.util.Set;

record QueryResultMatcher(Set<Integer> documents) implements ExplainerDocumentMatcher
{
    @Override
    public boolean matches(final int document)
    {
        return documents.contains(document);
    }

    @Override
    public boolean matchesAny(final Set<Integer> candidates)
    {
        // True when at least one candidate is in the set, so an empty candidate set gives false.
        return candidates.stream().anyMatch(documents::contains);
    }
}
