/*
 * A per-query context that memoizes Lucene constructs. Each callable-taking getter runs the
 * supplied callable only while its field is still empty, then returns the stored value on later
 * calls to the same instance. Query details such as the plan id, scenario id and versions are
 * delegated to the wrapped IssueQuery. The cache fields are plain mutable fields and a HashMap,
 * with no locking.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.basics.issue.IssueAnnotation;
import com.atlassian.rm.jpo.basics.issuesource.IssueSource;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.core.issue.querying.QueryPermissionSettings;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.FieldValuePostprocessorService;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Default implementation of the QueristContext.
 */
class DefaultQueristContext implements QueristContext
{
    private final IssueQuery query;
    /**
     * Annotations keyed by issue item key; absent when none were supplied.
     */
    private final Optional<Map<String, List<IssueAnnotation>>> issueAnnotations;
    /**
     * Starts empty. A callable that returns Optional.empty leaves it empty, so that callable runs
     * again on the next call.
     */
    @VisibleForTesting
    Optional<Query> exclusionQuery = Optional.empty();
    @VisibleForTesting
    Optional<Query> permissionQuery = Optional.empty();
    @VisibleForTesting
    Optional<Query> projectOnlyPermissionQuery = Optional.empty();
    @VisibleForTesting
    Optional<Query> versionInclusionQuery = Optional.empty();
    @VisibleForTesting
    Optional<FieldValuePostprocessorService> fieldValuePostprocessorService = Optional.empty();
    /**
     * Document sets cached per query, keyed by the Query object's equals and hashCode.
     */
    @VisibleForTesting
    Map<Query, Set<Integer>> documentsForQueryMap = new HashMap<>();
    @VisibleForTesting
    Optional<Set<Long>> relevantProjectIds = Optional.empty();

    DefaultQueristContext(IssueQuery query, Optional<Map<String, List<IssueAnnotation>>> issueAnnotations)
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
        // Presence is the only cache test, so an empty result is never cached.
        if (!exclusionQuery.isPresent())
        {
            exclusionQuery = callable.call();
        }
        return exclusionQuery;
    }

    @Override
    public Optional<Query> getPermissionQuery(final QueristCallable<Optional<Query>> callable)
    {
        if (!permissionQuery.isPresent())
        {
            permissionQuery = callable.call();
        }
        return permissionQuery;
    }

    @Override
    public Optional<Query> getScenarioOnlyPermissionQuery(final QueristCallable<Optional<Query>> callable)
    {
        // The scenario-only permission query is stored in projectOnlyPermissionQuery.
        if (!projectOnlyPermissionQuery.isPresent())
        {
            projectOnlyPermissionQuery = callable.call();
        }
        return projectOnlyPermissionQuery;
    }

    @Override
    public Optional<Query> getVersionInclusionQuery(final QueristCallable<Optional<Query>> callable)
    {
        if (!versionInclusionQuery.isPresent())
        {
            versionInclusionQuery = callable.call();
        }
        return versionInclusionQuery;
    }

    @Override
    public FieldValuePostprocessorService getFieldValuePostprocessorService(final QueristCallable<FieldValuePostprocessorService> callable)
    {
        if (!fieldValuePostprocessorService.isPresent())
        {
            // A null result is stored as empty, so the callable is re-run next time and null is
            // returned.
            fieldValuePostprocessorService = Optional.ofNullable(callable.call());
        }
        return fieldValuePostprocessorService.orElse(null);
    }

    @Override
    public Set<Integer> getDocumentsForQuery(final Query query, final QueristIOCallable<Set<Integer>> callable) throws IOException
    {
        Set<Integer> documents = documentsForQueryMap.get(query);
        // A null entry counts as missing; a callable that returns null is stored and called again
        // on each lookup.
        if (!Optional.ofNullable(documents).isPresent())
        {
            documents = callable.call();
            documentsForQueryMap.put(query, documents);
        }
        return documents;
    }

    @Override
    public Set<Long> getRelevantProjectIds(final QueristCallable<Set<Long>> callable)
    {
        if (!relevantProjectIds.isPresent())
        {
            // As with the postprocessor service, a null result is not cached and is returned as
            // null.
            relevantProjectIds = Optional.ofNullable(callable.call());
        }
        return relevantProjectIds.orElse(null);
    }

    @Override
    public Optional<Long> getPlanId()
    {
        // Query details are read from the wrapped query on every call and are not cached.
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
