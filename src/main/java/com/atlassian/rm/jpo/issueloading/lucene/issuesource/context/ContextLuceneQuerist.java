/*
 * Finds the distinct project ids of issues matched by a set of issue sources. The sources are
 * first translated into one combined query. A core issue index is then searched with two-pass
 * grouping through the project querist, and each group key is parsed as a project id. The reader
 * and searcher are opened on each call and closed in the finally block whatever the outcome, and a
 * failure to close the reader is only logged.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issuesource.context;

import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.common.bridges.lucene.IndexReader;
import com.atlassian.rm.common.bridges.lucene.IndexSearcher;
import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.env.EnvironmentServiceException;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;
import com.atlassian.rm.jpo.env.jql.IssueSourceTranslationException;
import com.atlassian.rm.jpo.env.lucene.EnvironmentLuceneQueryService;
import com.atlassian.rm.jpo.issueloading.lucene.common.FirstPassGroupingResult;
import com.atlassian.rm.jpo.issueloading.lucene.common.GroupResult;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndex;
import com.atlassian.rm.jpo.issueloading.lucene.issuesource.IssueSourceTranslationResult;
import com.atlassian.rm.jpo.issueloading.lucene.issuesource.IssueSourceTranslator;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Uses Lucene to return distinct values from a Lucene index
 *
 */
@Component ("com.atlassian.rm.jpo.issueloading.lucene.issuesource.context.ContextLuceneQuerist")
class ContextLuceneQuerist
{

    private static final Log LOGGER = Log.with(ContextLuceneQuerist.class);

    private final IssueSourceTranslator issueSourceTranslator;
    private final EnvironmentLuceneQueryService environmentLuceneQueryService;
    private final ProjectContextLuceneMultiPassGroupingQuerist projectQuerist;

    @Autowired
    ContextLuceneQuerist(
            final IssueSourceTranslator issueSourceTranslator,
            final EnvironmentLuceneQueryService environmentLuceneQueryService,
            final ProjectContextLuceneMultiPassGroupingQuerist projectQuerist)
    {
        this.issueSourceTranslator = issueSourceTranslator;
        this.environmentLuceneQueryService = environmentLuceneQueryService;
        this.projectQuerist = projectQuerist;
    }

    Set<Long> queryProjectIds(
            final IssueIndex index,
            final Iterable<? extends IssueSourceDescription> issueSources,
            final boolean ignorePermissions) throws IssueSourceTranslationException, IOException, EnvironmentServiceException
    {
        // Translation runs before the reader is opened, so a translation failure leaves no index
        // resources to release.
        final IssueSourceTranslationResult issueSourceTranslationResult = issueSourceTranslator.translate(issueSources, ignorePermissions);
        final Query issueSourceQuery = issueSourceTranslationResult.getFullQuery();

        final IndexReader reader = index.openLuceneIndexReader();
        final IndexSearcher searcher = reader.openSearcher();
        try
        {
            final Set<Long> projectIds = new HashSet<Long>();

            // Only the first pass receives this permission filter; the second pass works from the
            // first-pass result instead.
            final Optional<Query> filter = ignorePermissions ? Optional.empty() : environmentLuceneQueryService.getProjectPermissionQuery();

            // do multi-pass grouping
            final FirstPassGroupingResult firstPassResult = projectQuerist.getFirstPassResult(issueSourceQuery, filter, searcher);
            // The second pass consumes the first-pass result, so both calls must run in this order
            // on the same searcher.
            final Collection<GroupResult> groups = projectQuerist.getSecondPassResult(searcher, issueSourceQuery, firstPassResult);

            // import the grouped projectIds
            for (final GroupResult group : groups)
            {
                final String project = group.getGroupKey();
                // Each group key must be a decimal project id: "10000" becomes 10000L, while a
                // non-numeric key throws NumberFormatException out of this method. Repeated ids
                // collapse in the set.
                projectIds.add(Long.parseLong(project));
            }

            return projectIds;
        }
        finally
        {
            // The searcher is closed before the reader it was opened from.
            searcher.close();
            try
            {
                reader.close();
            }
            catch (Exception ex)
            {
                // The close failure is logged and swallowed, so it cannot replace the method's
                // result or an exception that is already propagating.
                LOGGER.warnDebug(ex, "Failed to close lucene index: %s", reader);
            }
        }
    }
}
