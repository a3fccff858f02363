/*
 * Creates a fail-safe accessor over the given issue indices and hands it the plain accessor
 * factory along with them. Each call builds a new accessor, which shares only the injected factory
 * with the others.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndex;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.FailsafeLuceneAccessorFactory")
class FailsafeLuceneAccessorFactory
{
    private final LuceneAccessorFactory luceneAccessorFactory;

    @Autowired
    FailsafeLuceneAccessorFactory(final LuceneAccessorFactory luceneAccessorFactory)
    {
        this.luceneAccessorFactory = luceneAccessorFactory;
    }

    FailsafeLuceneAccessor create(final Iterable<IssueIndex> issueIndices)
    {
        return new DefaultFailsafeLuceneAccessor(luceneAccessorFactory, issueIndices);
    }
}
