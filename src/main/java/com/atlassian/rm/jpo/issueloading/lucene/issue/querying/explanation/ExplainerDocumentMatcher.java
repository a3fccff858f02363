/*
 * Answers whether one document, or any of a set of documents, matches.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation;

import java.util.Set;

interface ExplainerDocumentMatcher
{
    boolean matches(int document);

    boolean matchesAny(Set<Integer> documents);
}
