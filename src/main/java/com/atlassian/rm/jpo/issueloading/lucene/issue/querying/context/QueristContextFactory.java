package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context;

import com.atlassian.rm.jpo.basics.issue.IssueAnnotation;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Creates new QueristContexts around our user queries. Contexts maintain information
 * about the query we are currently running and may cache certain querist
 * computations, as parent completion runs the same query multiple times.
 */
public interface QueristContextFactory
{
    QueristContext create(IssueQuery query);

    /**
     * Empty annotations mean getAnnotations returns an empty list for every key.
     */
    QueristContext create(IssueQuery query, Optional<Map<String, List<IssueAnnotation>>> issueAnnotations);
}
