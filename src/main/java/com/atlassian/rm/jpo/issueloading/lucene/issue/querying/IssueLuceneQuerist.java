/*
 * Runs one grouped search across the accessor's stack of index readers and turns each accepted
 * group into a merge result. The first pass runs the full query, with or without the filter, and
 * ranks groups of documents sharing an issue id; the second pass gathers each group's documents
 * through the base query. Each group must then pass the filter-group checks, a permission check on
 * each document and group validation. Only then is it read, merged and counted against the
 * optional limit. The instance is bound to one context and one FailsafeLuceneAccessor, and close()
 * must be called to release that accessor.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.jpo.basics.issue.FilterTranslationException;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.env.jql.IssueSourceTranslationException;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.lucene.common.FirstPassGroupingResult;
import com.atlassian.rm.jpo.issueloading.lucene.common.GroupResult;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.merging.MergeResult;
import com.atlassian.rm.jpo.issueloading.lucene.issue.merging.MergingService;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context.QueristContext;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation.IssueLuceneExplainer;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation.IssueLuceneExplainerFactory;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.postprocessing.IssueQueryResultPostprocessorService;
import com.atlassian.rm.jpo.scheduling.util.RmUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

class IssueLuceneQuerist<TReaderResult, TMergeResult extends MergeResult>
{
    private final IssueLuceneMultiPassGroupingQuerist multiPassGroupingQuerist;

    private final IssueLuceneQueryFactory queryFactory;

    private final IssueLuceneReaderFactory<TReaderResult> dataReaderFactory;

    private final Optional<IssueQueryResultPostprocessorService<TMergeResult>> postprocessorService;

    private final MergingService<TReaderResult, TMergeResult> mergingService;

    /**
     * Owns the readers and searcher used by every search and read, and is released by close().
     */
    private final FailsafeLuceneAccessor luceneAccessor;

    private final IssueLuceneExplainerFactory explainerFactory;

    private final ScenarioTypeDocumentAnalyzer scenarioTypeDocumentAnalyzer;

    private final QueristContext context;

    IssueLuceneQuerist(
            IssueLuceneMultiPassGroupingQuerist multiPassGroupingQuerist,
            IssueLuceneQueryFactory queryFactory,
            IssueLuceneReaderFactory<TReaderResult> dataReaderFactory,
            Optional<IssueQueryResultPostprocessorService<TMergeResult>> postprocessorService,
            MergingService<TReaderResult, TMergeResult> mergingService,
            FailsafeLuceneAccessor luceneAccessor,
            IssueLuceneExplainerFactory explainerFactory,
            ScenarioTypeDocumentAnalyzer scenarioTypeDocumentAnalyzer,
            QueristContext context)
    {
        this.multiPassGroupingQuerist = multiPassGroupingQuerist;
        this.queryFactory = queryFactory;
        this.dataReaderFactory = dataReaderFactory;
        this.postprocessorService = postprocessorService;
        this.mergingService = mergingService;
        this.luceneAccessor = luceneAccessor;
        this.explainerFactory = explainerFactory;
        this.scenarioTypeDocumentAnalyzer = scenarioTypeDocumentAnalyzer;
        this.context = context;
    }

    public LimitedIssueLuceneQueryResult<List<TMergeResult>> query(
            LuceneIssueQueryDataConfiguration dataConfiguration,
            IssueQueryFilter filter)
            throws IOException, IssueSourceTranslationException, FilterTranslationException
    {
        // Closed readers are reopened before any searcher or reader stack is used.
        luceneAccessor.checkAndReopenClosedReaders();

        IssueLuceneQuery luceneQuery = queryFactory.create(context, dataConfiguration, filter);
        IssueLuceneExplainer explainer = explainerFactory.create(context, luceneQuery, luceneAccessor.getSearcher());

        // When forced, the filter is applied already in the first pass. Otherwise that pass runs
        // unfiltered and groups are rejected only by the per-group checks below.
        Query firstPassQuery = dataConfiguration.getForceFullQueryInFirstPass()
                ? luceneQuery.getFullQuery() : luceneQuery.getFullQueryWithoutFilter();

        // The last argument tells the first pass whether a limit is configured.
        FirstPassGroupingResult firstPassResult = multiPassGroupingQuerist.getFirstPassResult(
                firstPassQuery, Optional.empty(), luceneAccessor, dataConfiguration.getLimit().isPresent());

        Collection<GroupResult> groupResults = multiPassGroupingQuerist.getSecondPassResult(
                luceneAccessor.getSearcher(), luceneQuery.getBaseQuery(), firstPassResult);

        IssueLuceneReader<TReaderResult> dataReader = dataReaderFactory.openNewReader(
                context, dataConfiguration, luceneAccessor, explainer, luceneQuery);
        IssueLuceneQueristPermissionHandler permissionHandler =
                new IssueLuceneQueristPermissionHandler(luceneQuery, explainer);
        IssueLuceneQueristGroupValidator groupValidator = new IssueLuceneQueristGroupValidator(dataConfiguration);

        boolean more = false;
        List<TMergeResult> mergeResults = new ArrayList<>();

        // The label lets the inner filter and permission loops drop the whole group at once.
        groups: // For fast loop exit
        for (GroupResult groupResult : groupResults)
        {
            // With no scenario-only permission query the check counts as passed. Otherwise at
            // least one document must pass it, accumulated by OR below.
            boolean passedScenarioPermissionCheck = !luceneQuery.getScenarioOnlyPermissionQuery().isPresent();

            Map<IssueIndexType, Set<Integer>> docsByIndex = new HashMap<>();
            Optional<ScenarioType> scenarioType = Optional.empty();
            Set<Integer> groupDocs = groupResult.getGroupDocs();

            // First check ids against filter group and fail fast
            for (String filterGroup : luceneQuery.getFilterGroups())
            {
                Set<Query> filterGroupQueries = luceneQuery.getFilterGroupQuery(filterGroup);
                for (Query query : filterGroupQueries)
                {
                    if (!explainer.matchesAny(query, groupDocs))
                    {
                        continue groups;
                    }
                }
            }

            for (int doc : groupDocs)
            {
                // Maps the document to the sub-reader that holds it, then to that reader's index
                // type.
                IssueIndexType sourceType = luceneAccessor.getFullReaderStack()
                        .get(luceneAccessor.getMultiReader().extractSubReaderForDoc(doc));

                IssueLuceneQueristPermissionHandler.IssueLuceneQueristPermissionResult permissionResult
                        = permissionHandler.checkPermissions(doc, sourceType);

                // An early exit from the permission check drops the entire group, not just this
                // document.
                if (permissionResult.getEarlyExit())
                {
                    continue groups;
                }

                passedScenarioPermissionCheck |= permissionResult.getPassedScenarioPermissionCheck();

                // Reads the scenario type from scenario documents; if a group has several, the
                // last one read wins.
                if (sourceType == IssueIndexType.SCENARIO)
                {
                    scenarioType = Optional.of(scenarioTypeDocumentAnalyzer.getScenarioType(luceneAccessor, doc));
                }

                // Documents are collected per index type for both the validator and the data
                // reader.
                RmUtils.addToKeyedSets(docsByIndex, sourceType, doc);
            }

            if (!groupValidator.validateGroup(docsByIndex, scenarioType, passedScenarioPermissionCheck))
            {
                continue;
            }

            TReaderResult readerResult = dataReader.readGroup(docsByIndex);
            TMergeResult mergeResult = mergingService.merge(readerResult);
            // Invalid merge results are skipped and do not count toward the limit.
            if (!mergeResult.isValid())
            {
                continue;
            }
            else if (dataConfiguration.getLimit().isPresent() && mergeResults.size() >= dataConfiguration.getLimit().get())
            {
                more = true;
                break;
            }

            mergeResults.add(mergeResult);
        }

        // Postprocessing runs once, after the loop, over only the results that were kept.
        if (postprocessorService.isPresent())
        {
            postprocessorService.get().process(dataConfiguration, mergeResults);
        }

        return new DefaultLimitedIssueLuceneQueryResult<>(mergeResults, more);
    }

    /**
     * Releases the accessor's readers. DefaultIssueQueryingService calls this in a finally block
     * after each query.
     */
    void close() throws IOException
    {
        luceneAccessor.close();
    }
}
