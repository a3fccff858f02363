/*
 * Matches every document, through one shared instance.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation;

import java.util.Set;

final class ConstantMatcher implements ExplainerDocumentMatcher
{
    /**
     * Holds no state, so one instance serves every caller.
     */
    private static final ConstantMatcher ALWAYS_TRUE = new ConstantMatcher();

    static ExplainerDocumentMatcher alwaysTrue()
    {
        return ALWAYS_TRUE;
    }

    @Override
    public boolean matches(final int document)
    {
        return true;
    }

    @Override
    public boolean matchesAny(final Set<Integer> documents)
    {
        // Even a matcher that accepts every document matches nothing in an empty set.
        return !documents.isEmpty();
    }

    @Override
    public String toString()
    {
        return "all";
    }
}
