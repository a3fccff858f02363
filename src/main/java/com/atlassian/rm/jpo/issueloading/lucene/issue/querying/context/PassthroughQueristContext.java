/*
 * A context that caches nothing. Every callable-taking getter invokes its callable on each call
 * and returns the result unchanged, including an empty Optional or null. Annotations and query
 * details are handled exactly as in the caching context, so the two can be swapped without
 * changing results, only the amount of repeated work.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.basics.issue.IssueAnnotation;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.core.issue.querying.QueryPermissionSettings;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.FieldValuePostprocessorService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Minimally configured version of the {@link QueristContext}. Does not cache lucene constructs and
 * stores a generally useful context around the query and issue annotations.
 */
class PassthroughQueristContext implements QueristContext
{
    private final IssueQuery query;
    /**
     * Annotations keyed by issue item key; absent when none were supplied.
     */
    private final Optional<Map<String, List<IssueAnnotation>>> issueAnnotations;

    PassthroughQueristContext(final IssueQuery query, final Optional<Map<String, List<IssueAnnotation>>> issueAnnotations)
    {
        this.query = query;
        this.issueAnnotations = issueAnnotations;
    }

    @Override
    public IssueQuery getQuery()
    {
        return query;
    }

    @Override
    public Optional<Map<String, List<IssueAnnotation>>> getIssueAnnotations()
    {
        return issueAnnotations;
    }

    @Override
    public List<IssueAnnotation> getAnnotations(final String itemKey)
    {
        // Returns the stored list for a known key; otherwise it returns a new empty list on every
        // call.
        return getIssueAnnotations().isPresent() && getIssueAnnotations().get().containsKey(itemKey) ?
                getIssueAnnotations().get().get(itemKey) : new ArrayList<>();
    }

    @Override
    public Optional<Query> getExclusionQuery(final QueristCallable<Optional<Query>> callable)
    {
        // Rebuilt on each call; nothing is kept between calls.
        return callable.call();
    }

    @Override
    public Optional<Query> getPermissionQuery(final QueristCallable<Optional<Query>> callable)
    {
        return callable.call();
    }

    @Override
    public Optional<Query> getScenarioOnlyPermissionQuery(final QueristCallable<Optional<Query>> callable)
    {
        return callable.call();
    }

    @Override
    public Optional<Query> getVersionInclusionQuery(final QueristCallable<Optional<Query>> callable)
    {
        return callable.call();
    }

    @Override
    public FieldValuePostprocessorService getFieldValuePostprocessorService(final QueristCallable<FieldValuePostprocessorService> callable)
    {
        // Returns whatever the callable gives, null included.
        return callable.call();
    }

    @Override
    public Set<Integer> getDocumentsForQuery(final Query query, final QueristIOCallable<Set<Integer>> callable) throws IOException
    {
        // Runs the callable on each call, and any IOException it throws propagates to the caller.
        return callable.call();
    }

    @Override
    public Set<Long> getRelevantProjectIds(final QueristCallable<Set<Long>> callable)
    {
        return callable.call();
    }

    @Override
    public Optional<Long> getPlanId()
    {
        return getQuery().getPlanId();
    }

    @Override
    public Optional<Long> getScenarioId()
    {
        return getQuery().getScenarioId();
    }

    @Override
    public Iterable<IssueSource> getIssueSources()
    {
        return getQuery().getIssueSources();
    }

    @Override
    public boolean hasExcludedVersions()
    {
        return getQuery().hasExcludedVersions();
    }

    @Override
    public Iterable<String> getIncludedVersions()
    {
        return getQuery().getIncludedVersions();
    }

    @Override
    public Set<String> getIncludedThemes()
    {
        return getQuery().getIncludedThemes();
    }

    @Override
    public QueryPermissionSettings getPermissionSettings()
    {
        return getQuery().getPermissionSettings();
    }
}
