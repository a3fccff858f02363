/*
 * Loads issue data from Lucene issue indices in four ways: full issue data, a summed count, a
 * match analysis for one issue key, and the ids a plan excludes. Each index-based operation
 * searches the caller's additional indices plus a newly created core index (see getIndices). It
 * also builds a querist context from the query. The full-data and count paths obtain an
 * IssueLuceneQuerist from the factory, passing a reader factory and a merger that decide what each
 * matched issue group becomes. They close that querist in a finally block, so its Lucene readers
 * are released even when the query throws.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.basics.issue.FilterTranslationException;
import com.atlassian.rm.jpo.basics.issue.IssueAnnotation;
import com.atlassian.rm.jpo.core.hierarchy.HierarchyConfigurationService;
import com.atlassian.rm.jpo.core.issue.data.IssueResult;
import com.atlassian.rm.jpo.core.issue.querying.IssueQuery;
import com.atlassian.rm.jpo.env.jql.IssueSourceTranslationException;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.issueloading.IssueAnalysisResult;
import com.atlassian.rm.jpo.issueloading.IssueQueryFilter;
import com.atlassian.rm.jpo.issueloading.ParentCompletionDataConfigurationProvider;
import com.atlassian.rm.jpo.issueloading.lucene.issue.analysis.IssueLuceneQueryResultAnalyser;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueCombinedQueryResult;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndex;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexFactory;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.issue.merging.CountIssueLuceneMerger;
import com.atlassian.rm.jpo.issueloading.lucene.issue.merging.DefaultIssueMergingService;
import com.atlassian.rm.jpo.issueloading.lucene.issue.merging.IssueMergeResult;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context.QueristContext;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context.QueristContextFactory;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.issuegeneration.IssueLuceneResultSetTranslator;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.issuegeneration.TranslatedLimitedIssueResult;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.postprocessing.IssueCombinedQueryResultPostprocessorService;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.postprocessing.IssueQueryResultPostprocessorService;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.readers.CountIssueLuceneReaderFactory;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.readers.FullDataIssueLuceneReaderFactory;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered under COMPONENT_ID; every collaborator is injected once through the constructor and
 * held in a final field.
 */
@Component(DefaultIssueQueryingService.COMPONENT_ID)
public class DefaultIssueQueryingService implements LuceneIssueQueryingService
{
    public static final String COMPONENT_ID = "com.atlassian.rm.jpo.issueloading.lucene.issue.querying.DefaultIssueQueryingService";

    private final IssueIndexFactory issueIndexFactory;

    private final IssueLuceneQueristFactory issueLuceneQueristFactory;

    private final ExcludedIssueLuceneQuerist excludedIssueLuceneQuerist;

    private final IssueLuceneQueryResultAnalyser issueLuceneQueryResultAnalyser;

    private final DefaultIssueMergingService issueMergingService;

    private final FullDataIssueLuceneReaderFactory fullDataIssueLuceneReaderFactory;

    private final IssueCombinedQueryResultPostprocessorService combinedQueryResultPostprocessorService;

    /**
     * Turns merged Lucene results into issues on the full-data path, via the
     * TranslatedIssueLuceneQuerist wrapper.
     */
    private final IssueLuceneResultSetTranslator translator;

    private final CountIssueLuceneReaderFactory countIssueLuceneReaderFactory;

    private final IssueFieldNaming issueFieldNaming;

    private final ParentCompletionDataConfigurationProvider parentCompletionDataConfigurationProvider;

    private final HierarchyConfigurationService hierarchyConfigurationService;

    private final QueristContextFactory queristContextFactory;

    @Autowired
    DefaultIssueQueryingService(
            IssueIndexFactory issueIndexFactory,
            IssueLuceneQueristFactory issueLuceneQueristFactory,
            ExcludedIssueLuceneQuerist excludedIssueLuceneQuerist,
            IssueLuceneQueryResultAnalyser issueLuceneQueryResultAnalyser,
            DefaultIssueMergingService issueMergingService,
            FullDataIssueLuceneReaderFactory fullDataIssueLuceneReaderFactory,
            IssueCombinedQueryResultPostprocessorService combinedQueryResultPostprocessorService,
            IssueLuceneResultSetTranslator translator,
            CountIssueLuceneReaderFactory countIssueLuceneReaderFactory,
            IssueFieldNaming issueFieldNaming,
            ParentCompletionDataConfigurationProvider parentCompletionDataConfigurationProvider,
            HierarchyConfigurationService hierarchyConfigurationService,
            QueristContextFactory queristContextFactory)
    {
        this.issueIndexFactory = issueIndexFactory;
        this.issueLuceneQueristFactory = issueLuceneQueristFactory;
        this.excludedIssueLuceneQuerist = excludedIssueLuceneQuerist;
        this.issueLuceneQueryResultAnalyser = issueLuceneQueryResultAnalyser;
        this.issueMergingService = issueMergingService;
        this.fullDataIssueLuceneReaderFactory = fullDataIssueLuceneReaderFactory;
        this.combinedQueryResultPostprocessorService = combinedQueryResultPostprocessorService;
        this.translator = translator;
        this.countIssueLuceneReaderFactory = countIssueLuceneReaderFactory;
        this.issueFieldNaming = issueFieldNaming;
        this.parentCompletionDataConfigurationProvider = parentCompletionDataConfigurationProvider;
        this.hierarchyConfigurationService = hierarchyConfigurationService;
        this.queristContextFactory = queristContextFactory;
    }

    /**
     * Full-data path: the context carries the optional annotations, and the combined postprocessor
     * is always supplied. The raw querist is wrapped twice, first to translate merge results into
     * issues, then in ParentAwareMergedIssueQuerist, which also gets the current field naming and
     * the hierarchy and parent completion configuration.
     */
    @Override
    public IssueResult getIssuesFlat(
            IssueQuery query,
            LuceneIssueQueryDataConfiguration dataConfiguration,
            IssueQueryFilter filter,
            Iterable<IssueIndex> additionalIndices,
            Optional<Map<String, List<IssueAnnotation>>> issueAnnotations)
            throws IOException, IssueSourceTranslationException, FilterTranslationException, DataValidationException
    {
        QueristContext context = queristContextFactory.create(query, issueAnnotations);
        List<IssueIndex> indices = getIndices(additionalIndices);
        Optional<IssueQueryResultPostprocessorService<IssueMergeResult>> postprocessorService
                = Optional.of(combinedQueryResultPostprocessorService);

        IssueLuceneQuerist<IssueCombinedQueryResult, IssueMergeResult> luceneQuerist = issueLuceneQueristFactory.createQuerist(
                context,
                indices,
                fullDataIssueLuceneReaderFactory,
                issueMergingService,
                postprocessorService);

        TranslatedIssueLuceneQuerist translatedQuerist = new TranslatedIssueLuceneQuerist(luceneQuerist, translator);

        // The try starts only once the querist exists, so a failure inside createQuerist leaves
        // nothing for this method to close.
        try
        {
            ParentAwareMergedIssueQuerist parentAwareQuerist = new ParentAwareMergedIssueQuerist(
                    translatedQuerist,
                    issueFieldNaming.get(),
                    parentCompletionDataConfigurationProvider,
                    hierarchyConfigurationService);

            TranslatedLimitedIssueResult limitedResult = parentAwareQuerist.query(context, dataConfiguration, filter);
            // The issue map's values are copied into a new list in the map's iteration order, and
            // the limited result's more flag is passed through unchanged.
            return new IssueResult(new ArrayList<>(limitedResult.getIssues().values()), limitedResult.hasMore());
        }
        finally
        {
            luceneQuerist.close();
        }
    }

    /**
     * Count path: it uses the count reader factory, a new CountIssueLuceneMerger per call and no
     * postprocessor, and builds the context without annotations.
     */
    @Override
    public long countIssues(
            IssueQuery query,
            LuceneIssueQueryDataConfiguration dataConfiguration,
            IssueQueryFilter filter,
            List<IssueIndex> additionalIndices)
            throws IOException, IssueSourceTranslationException, FilterTranslationException
    {
        List<IssueIndex> indices = getIndices(additionalIndices);
        IssueLuceneQuerist<Long, CountIssueLuceneMerger.CountMergeResult> luceneQuerist = issueLuceneQueristFactory.createQuerist(
                queristContextFactory.create(query),
                indices,
                countIssueLuceneReaderFactory,
                new CountIssueLuceneMerger(),
                Optional.empty());

        try
        {
            // The cast is unchecked; the list holds one count merge result for each group the
            // querist accepted.
            @SuppressWarnings("unchecked")
            List<CountIssueLuceneMerger.CountMergeResult> results = (List<CountIssueLuceneMerger.CountMergeResult>) luceneQuerist.query(dataConfiguration, filter).getResult();

            // The counts of the returned groups are summed, and the result's more flag is not
            // read. For example, counts 3, 0 and 5 give 8, and an empty list gives 0.
            long sum = 0;
            for (CountIssueLuceneMerger.CountMergeResult result : results)
            {
                sum += result.getCount();
            }
            return sum;
        }
        finally
        {
            luceneQuerist.close();
        }
    }

    /**
     * Delegates entirely to the analyser, which receives the same index list as the other paths
     * plus the issue key. No querist is created or closed here.
     */
    @Override
    public Set<IssueAnalysisResult> analyse(
            final IssueQuery query,
            final LuceneIssueQueryDataConfiguration dataConfiguration,
            final IssueQueryFilter filter,
            final Iterable<IssueIndex> additionalIndices,
            final String issueKey)
            throws IssueSourceTranslationException, IOException, FilterTranslationException
    {
        List<IssueIndex> indices = getIndices(additionalIndices);

        return issueLuceneQueryResultAnalyser.analyse(
                queristContextFactory.create(query),
                dataConfiguration,
                filter,
                indices,
                issueKey);
    }

    /**
     * Only the core index is searched for exclusions; additional indices play no part.
     */
    @Override
    public Set<Long> getExcludedIssueIds(final long planId) throws IOException
    {
        final IssueIndex coreSource = issueIndexFactory.createCoreIssueIndex();
        return excludedIssueLuceneQuerist.query(planId, coreSource);
    }

    /**
     * Copies the caller's indices and appends a core index created by the factory on each call, so
     * the core index is always last. For example, [A, B] becomes [A, B, core], and an empty
     * iterable gives [core].
     */
    private List<IssueIndex> getIndices(Iterable<IssueIndex> additionalIndices)
    {
        IssueIndex coreSource = issueIndexFactory.createCoreIssueIndex();
        List<IssueIndex> indices = Lists.newArrayList(additionalIndices);
        indices.add(coreSource);
        return indices;
    }
}
