package com.atlassian.rm.jpo.issueloading.lucene.issue.querying;

import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndex;
import com.atlassian.rm.jpo.issueloading.lucene.issue.merging.MergeResult;
import com.atlassian.rm.jpo.issueloading.lucene.issue.merging.MergingService;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.context.QueristContext;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.explanation.IssueLuceneExplainerFactory;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.postprocessing.IssueQueryResultPostprocessorService;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * factory class to create Queristes (create each time), but the factory itself is stateless
 */
@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueLuceneQueristFactory")
class IssueLuceneQueristFactory
{
    /**
     * All fields are injected singletons and never reassigned, which keeps the factory free of
     * per-request state and safe to share.
     */
    private final FailsafeLuceneAccessorFactory luceneAccessorFactory;
    private final IssueLuceneQueryFactory queryFactory;
    private final IssueLuceneExplainerFactory explainerFactory;
    private final IssueLuceneMultiPassGroupingQuerist multiPassGroupingQuerist;
    private final ScenarioTypeDocumentAnalyzer scenarioTypeDocumentAnalyzer;

    @Autowired
    IssueLuceneQueristFactory(final FailsafeLuceneAccessorFactory luceneAccessorFactory,
                              final IssueLuceneQueryFactory queryFactory,
                              final IssueLuceneExplainerFactory explainerFactory,
                              final IssueLuceneMultiPassGroupingQuerist multiPassGroupingQuerist,
                              final ScenarioTypeDocumentAnalyzer scenarioTypeDocumentAnalyzer)
    {
        this.luceneAccessorFactory = luceneAccessorFactory;
        this.queryFactory = queryFactory;
        this.explainerFactory = explainerFactory;
        this.multiPassGroupingQuerist = multiPassGroupingQuerist;
        this.scenarioTypeDocumentAnalyzer = scenarioTypeDocumentAnalyzer;
    }

    /**
     * Creates a new querist over the given indices.
     * Stateless: You need to pass ALL parameters!
     *
     * @param context      the context data
     * @param issueIndices the issue indices to query
     * @param readerFactory is used to create Document-readers
     * @param mergingService merging that needs to take place
     * @param postprocessorService optional postprocessing of the merged result
     * @param <TReaderResult> the result type of the readerFactory
     * @param <TMergeResult> the merged result
     * @return a new querist
     */
    <TReaderResult, TMergeResult extends MergeResult> IssueLuceneQuerist<TReaderResult, TMergeResult>
    createQuerist(final QueristContext context,
                  final Iterable<IssueIndex> issueIndices,
                  final IssueLuceneReaderFactory<TReaderResult> readerFactory,
                  final MergingService<TReaderResult, TMergeResult> mergingService,
                  final Optional<IssueQueryResultPostprocessorService<TMergeResult>> postprocessorService)
    {
        // The accessor is built per call from the given indices, so each querist reads only those
        // indices; nothing is shared between querists created here.
        final FailsafeLuceneAccessor accessor = luceneAccessorFactory.create(issueIndices);
        // Every collaborator except the accessor, reader factory, merging service, postprocessor
        // and context is a shared singleton held by the factory, so a querist carries all per-call
        // state itself.
        return new IssueLuceneQuerist<>(multiPassGroupingQuerist, queryFactory, readerFactory, postprocessorService,
                mergingService, accessor, explainerFactory, scenarioTypeDocumentAnalyzer, context);
    }

}
