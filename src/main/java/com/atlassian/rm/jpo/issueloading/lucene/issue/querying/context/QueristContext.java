/*
 * A per-query context handed to the querists. Callers pass a callable that computes each Lucene
 * construct, and the implementation decides whether to reuse an earlier result or call it again.
 * Because it extends IssueQuery, a context can be used wherever the query itself is expected.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.basics.issue.IssueAnnotation;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction.FieldValuePostprocessorService;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Provides a querist-specific context for caching lucene operations for the
 * current query.
 */

public interface QueristContext extends IssueQuery
{
    /**
     * The query this context wraps, which the IssueQuery methods read from.
     */
    IssueQuery getQuery();

    Optional<Map<String, List<IssueAnnotation>>> getIssueAnnotations();

    /**
     * In both implementations shown, this returns an empty list when there are no annotations for
     * the key.
     */
    List<IssueAnnotation> getAnnotations(final String itemKey);

    Optional<Query> getExclusionQuery(final QueristCallable<Optional<Query>> callable);

    Optional<Query> getPermissionQuery(final QueristCallable<Optional<Query>> callable);

    /**
     * specifies an additional query in the context of the scenario.
     */
    Optional<Query> getScenarioOnlyPermissionQuery(QueristCallable<Optional<Query>> callable);

    Optional<Query> getVersionInclusionQuery(QueristCallable<Optional<Query>> callable);

    FieldValuePostprocessorService getFieldValuePostprocessorService(QueristCallable<FieldValuePostprocessorService> callable);

    /**
     * The callable may throw IOException, which propagates to the caller.
     */
    Set<Integer> getDocumentsForQuery(Query query, QueristIOCallable<Set<Integer>> callable) throws IOException;

    Set<Long> getRelevantProjectIds(QueristCallable<Set<Long>> callable);
}
