/*
 * Carries everything IssueQueryAnalyser prepares for a query: the request's data configuration,
 * filter, index and permission configuration, and annotations, passed through unchanged, plus the
 * additional indices and the built IssueQuery. All fields are final and set once in the
 * constructor, which stores the references it is given without copying them.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue;

import com.atlassian.rm.jpo.basics.issue.IssueAnnotation;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndex;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.query.QueryIndexAndPermissionConfiguration;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Holds the components that are determined/created in {@link IssueQueryAnalyser}
 */
public class IssueQueryPreparationResult
{
    /**
     * Holds the LuceneIssueQueryDataConfiguration from the request; it is exposed through
     * getQueryConfiguration.
     */
    private final LuceneIssueQueryDataConfiguration queryConfiguration;
    private final IssueQueryFilter filter;
    private final QueryIndexAndPermissionConfiguration indexConfiguration;
    private final Optional<Map<String, List<IssueAnnotation>>> issueAnnotations;
    private final List<IssueIndex> additionalIndices;
    private final IssueQuery issueQuery;

    public IssueQueryPreparationResult(
            final LuceneIssueQueryDataConfiguration queryConfiguration,
            final IssueQueryFilter filter,
            final QueryIndexAndPermissionConfiguration indexConfiguration,
            final Optional<Map<String, List<IssueAnnotation>>> issueAnnotations,
            final List<IssueIndex> additionalIndices,
            final IssueQuery issueQuery
    )
    {
        this.queryConfiguration = queryConfiguration;
        this.filter = filter;
        this.indexConfiguration = indexConfiguration;
        this.issueAnnotations = issueAnnotations;
        this.additionalIndices = additionalIndices;
        this.issueQuery = issueQuery;
    }

    public LuceneIssueQueryDataConfiguration getQueryConfiguration()
    {
        return queryConfiguration;
    }

    public IssueQueryFilter getFilter()
    {
        return filter;
    }

    public QueryIndexAndPermissionConfiguration getIndexConfiguration()
    {
        return indexConfiguration;
    }

    /**
     * Returns the annotations exactly as handed to the analyser, which is an empty Optional when
     * the caller supplied none.
     */
    public Optional<Map<String, List<IssueAnnotation>>> getAnnotations()
    {
        return issueAnnotations;
    }

    /**
     * As built by the analyser, this lists scenario, enrichment, then calculation assignment
     * indices, in that order, and may be empty.
     */
    public List<IssueIndex> getAdditionalIndices()
    {
        return additionalIndices;
    }

    public IssueQuery getIssueQuery()
    {
        return issueQuery;
    }
}
