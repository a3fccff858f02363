/*
 * Picks, for each new query, either the caching context or the pass-through context. The choice is
 * made by reading the query-context feature flag on every create call, so a change to the flag
 * affects only contexts created afterwards.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context;

import com.atlassian.rm.jpo.basics.issue.IssueAnnotation;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.env.features.EnvironmentFeatureService;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Produces a {@link com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context.DefaultQueristContext},
 * which caches various lucene constructs, when the query context feature is enabled, and a
 * {@link com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context.PassthroughQueristContext} otherwise.
 */
@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context.DefaultQueristContextFactory")
class DefaultQueristContextFactory implements QueristContextFactory
{
    private final EnvironmentFeatureService featureService;

    @Autowired
    DefaultQueristContextFactory(final EnvironmentFeatureService featureService)
    {
        this.featureService = featureService;
    }

    /**
     * Creates a context with no issue annotations.
     */
    @Override
    public QueristContext create(final IssueQuery query)
    {
        return create(query, Optional.empty());
    }

    @Override
    public QueristContext create(final IssueQuery query, final Optional<Map<String, List<IssueAnnotation>>> issueAnnotations)
    {
        // The flag is read per call, not once at construction.
        return featureService.isQueryContextEnabled() ?
                new DefaultQueristContext(query, issueAnnotations) :
                new PassthroughQueristContext(query, issueAnnotations);
    }
}
