/*
 * Builds and patches a per-scenario Lucene issue index from scenario issue rows, issue links and
 * rank values. createFullIndex compares the current issue and link change sequences with the
 * versions the caller passes in. Unless both are up to date, it writes every row of the scenario
 * into a fresh index store and returns that store tagged with the two sequences.
 * updateIndexForScenarioIssues instead reopens the store of an existing index, deletes the
 * documents for the given item keys by their scenario-combined key, and re-adds them from current
 * data. Both paths end in enrichAndAdd, which attaches links and rank to each row, adds
 * placeholder rows for linked keys that have no row, and turns each enriched row into one
 * document.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.scenario;

import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.bridges.lucene.CorruptIndexException;
import com.atlassian.rm.common.bridges.lucene.IndexStore;
import com.atlassian.rm.common.bridges.lucene.IndexWriter;
import com.atlassian.rm.common.bridges.lucene.NumberValueConverter;
import com.atlassian.rm.common.env.EnvironmentServiceException;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.rank.IssueDomainKeyRankService;
import com.atlassian.rm.jpo.core.rank.RangedItemKey;
import com.atlassian.rm.jpo.core.scenario.ScenarioService;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioItemKeyHandler;
import com.atlassian.rm.jpo.core.scenario.issue.ScenarioIssuePersistence;
import com.atlassian.rm.jpo.core.scenario.issue.ScenarioIssueRow;
import com.atlassian.rm.jpo.core.scenario.issue.data.DefaultEnrichedScenarioIssueRow;
import com.atlassian.rm.jpo.core.scenario.issue.data.EnrichedScenarioIssueRow;
import com.atlassian.rm.jpo.core.scenario.issue.data.ScenarioIssue;
import com.atlassian.rm.jpo.core.scenario.issue.sql.ScenarioIssueRowTupleImpl;
import com.atlassian.rm.jpo.core.scenario.issuelink.ScenarioIssueLinkPersistence;
import com.atlassian.rm.jpo.core.scenario.issuelink.ScenarioIssueLinkService;
import com.atlassian.rm.jpo.core.scenario.issuelink.data.IssueLinks;
import com.atlassian.rm.jpo.core.scenario.issuelink.data.ScenarioIssueLink;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.issueloading.lucene.common.DefaultStoredIssueIndex;
import com.atlassian.rm.jpo.issueloading.lucene.common.LuceneIndexBuilderException;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.StoredIssueIndex;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.VersionedIssueIndex;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A service for writing the scenario index using an {@link IndexWriter}.
 */
@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.scenario.ScenarioIndexWriterService")
class ScenarioIndexWriterService
{
    private static final Log LOGGER = Log.with(ScenarioIndexWriterService.class);

    private final EnvironmentIndexService indexService;
    private final IssueScenarioDocumentFactory documentFactory;
    private final ScenarioService scenarioService;
    private final IssueFieldNaming issueFieldNaming;
    private final ScenarioIssuePersistence scenarioIssuePersistence;
    private final IssueDomainKeyRankService keyRankService;
    private final ScenarioIssueLinkService scenarioIssueLinkService;
    private final ScenarioItemKeyHandler scenarioItemKeyHandler;
    private final ScenarioIssueLinkPersistence scenarioIssueLinkPersistence;

    @Autowired
    ScenarioIndexWriterService(EnvironmentIndexService indexService,
                               IssueFieldNaming issueFieldNaming,
                               IssueScenarioDocumentFactory documentFactory,
                               ScenarioService scenarioService,
                               ScenarioIssuePersistence scenarioIssuePersistence,
                               IssueDomainKeyRankService keyRankService,
                               ScenarioIssueLinkService scenarioIssueLinkService,
                               ScenarioItemKeyHandler scenarioItemKeyHandler,
                               ScenarioIssueLinkPersistence scenarioIssueLinkPersistence)
    {
        this.indexService = indexService;
        this.issueFieldNaming = issueFieldNaming;
        this.documentFactory = documentFactory;
        this.scenarioService = scenarioService;
        this.scenarioIssuePersistence = scenarioIssuePersistence;
        this.keyRankService = keyRankService;
        this.scenarioIssueLinkService = scenarioIssueLinkService;
        this.scenarioItemKeyHandler = scenarioItemKeyHandler;
        this.scenarioIssueLinkPersistence = scenarioIssueLinkPersistence;
    }

    /**
     * Returns empty only when both versions are present and neither sequence is newer than them,
     * so an absent version always forces a rebuild. For example, issue sequence 12 with
     * ifNewerThanIssue 12 is up to date, but link sequence 5 with ifNewerThanLink 4 is not, so the
     * whole index is rebuilt. Corrupt-index, IO and environment failures are wrapped in
     * LuceneIndexBuilderException, while other exceptions, such as a DataValidationException from
     * enrichment, pass through unwrapped.
     */
    Optional<VersionedIssueIndex> createFullIndex(long scenarioId,
                                                  Optional<Long> ifNewerThanIssue,
                                                  Optional<Long> ifNewerThanLink)
            throws Exception
    {
        try
        {
            // Both sequences are read before any rows are loaded, and these same values are stored
            // in the returned VersionedIssueIndex.
            long issueSequenceVersion = scenarioIssuePersistence.getChangeSequence(scenarioId);
            long linkSequenceVersion = scenarioIssueLinkPersistence.getChangeSequence(scenarioId);

            boolean issueUpToDate = ifNewerThanIssue.isPresent()
                                    && issueSequenceVersion <= ifNewerThanIssue.get();

            boolean linkUpToDate = ifNewerThanLink.isPresent()
                                   && linkSequenceVersion <= ifNewerThanLink.get();

            if (issueUpToDate && linkUpToDate)
            {
                // no need to regenerate the index
                return Optional.empty();
            }

            // Each rebuild writes into a newly created store, so the store of any earlier index is
            // not touched here.
            IndexStore indexStore = indexService.getIndexStoryFactory().create();
            final IndexWriter indexWriter = indexStore.openWriter();

            LOGGER.info("Creating full index for scenario '%d'.", scenarioId);
            // The writer is closed in the finally block even when loading or adding documents
            // fails. The store is wrapped into an index only after the writer has closed normally.
            try
            {
                addAllDocumentsToIndex(scenarioId, indexWriter);
            }
            finally
            {
                indexWriter.close();
            }

            StoredIssueIndex issueIndex = new DefaultStoredIssueIndex(IssueIndexType.SCENARIO, indexStore);

            VersionedIssueIndex versionedIssueIndex = new VersionedIssueIndex(issueIndex,
                                                                              issueSequenceVersion,
                                                                              linkSequenceVersion);

            return Optional.of(versionedIssueIndex);
        }
        catch (CorruptIndexException e)
        {
            throw new LuceneIndexBuilderException("Index corrupt.", e);
        }
        catch (IOException e)
        {
            throw new LuceneIndexBuilderException("Index creation failed.", e);
        }
        catch (EnvironmentServiceException e)
        {
            throw new LuceneIndexBuilderException("Environment service failed.", e);
        }
    }

    /**
     * Replaces the documents for the given item keys inside the existing store; the sequence
     * versions held by the index are left unchanged. For keys {A, B}, each key is combined with
     * the scenario id, any document whose scenario-combined-key field equals that value is
     * deleted, and the current rows and links for A and B are then re-read and added again.
     */
    void updateIndexForScenarioIssues(final VersionedIssueIndex index,
                                      final long scenarioId,
                                      final Set<String> itemKeys)
            throws Exception
    {
        try
        {
            // map each item key to its scenario-combined key
            Map<String, String> itemKeysToCombinedKeys = new HashMap<>();
            // The same combined keys are used both to delete documents and to build the new rows,
            // so a re-added document carries the key it was deleted by.
            for (String itemKey : itemKeys)
            {
                itemKeysToCombinedKeys.put(itemKey, scenarioItemKeyHandler.combine(itemKey, scenarioId));
            }

            final IndexStore indexStore = index.getIndex().getIndexStore();
            final IndexWriter indexWriter = indexStore.openWriter();
            try
            {
                // Old documents are deleted before new ones are added, because enrichAndAdd only
                // adds; without this step each update would leave a duplicate document per key.
                for (String combinedKey : itemKeysToCombinedKeys.values())
                {
                    indexWriter.deleteDocuments(
                            indexService.getQueryFactory().createTermQuery(
                                    issueFieldNaming.get().getScenarioCombinedKeyFieldName(),
                                    combinedKey));
                }

                // The service may return fewer issues than keys were asked for. A key with no
                // returned issue stays deleted unless a link brings it back as a placeholder row
                // in enrich.
                List<ScenarioIssue> allIssues = scenarioService.get(scenarioId, itemKeys);
                List<ScenarioIssueRow> allRows = allIssues.stream()
                                                          .map(scenarioIssue -> new ScenarioIssueRowTupleImpl(scenarioIssue,
                                                                                                              itemKeysToCombinedKeys.get(scenarioIssue.getItemKey())))
                                                          .collect(Collectors.toList());
                final IssueLinks issueLinks = scenarioIssueLinkService.getForSourceOrTargetItemKeys(scenarioId,
                                                                                                    itemKeys);

                // Ranks are requested only for the rows actually returned, each key ranged by this
                // scenario id, which matches the lookup in enrich.
                List<RangedItemKey> rangedItemKeys = new ArrayList<>();
                for (ScenarioIssueRow row : allRows)
                {
                    rangedItemKeys.add(RangedItemKey.ranged(scenarioId, row.getItemKey()));
                }
                final ImmutableMap<RangedItemKey, String> rankMap = keyRankService.getRankValues(rangedItemKeys);
                // The item keys are passed as the restriction, so which link-only keys get
                // placeholder rows is decided by KeyRelevancePredicate built from them.
                enrichAndAdd(indexWriter, scenarioId, allRows, rankMap, issueLinks, Optional.of(itemKeys));
            }
            finally
            {
                indexWriter.close();
            }
        }
        catch (DataValidationException | IOException e)
        {
            throw new LuceneIndexBuilderException("Partial index update failed.", e);
        }
    }

    /**
     * Loads every row, every link and the rank map of the whole scenario, and passes no
     * restriction to enrichAndAdd.
     */
    private void addAllDocumentsToIndex(final long scenarioId, final IndexWriter indexWriter) throws Exception
    {
        final List<ScenarioIssueRow> allRows = scenarioService.getAllRows(scenarioId);
        final IssueLinks issueLinks = scenarioIssueLinkService.getAll(scenarioId);
        final ImmutableMap<RangedItemKey, String> rankMap = keyRankService.getRankValues(scenarioId);

        enrichAndAdd(indexWriter, scenarioId, allRows, rankMap, issueLinks, Optional.empty());
    }

    /**
     * Enhances rows from database and adds them to index. <br>
     * Restricting-Criterion: If restrictToItemKeys is passed, all issue-rows returned from database
     * will be enhanced but all links to other issues that are not restricted will be ignored.
     */
    private void enrichAndAdd(final IndexWriter indexWriter,
                              long scenarioId,
                              final List<ScenarioIssueRow> allRows,
                              final Map<RangedItemKey, String> rankMap,
                              final IssueLinks links,
                              final Optional<Collection<String>> restrictToItemKeys)
            throws DataValidationException, IOException
    {
        // The number converter is created once and shared by all documents written in this call.
        final List<EnrichedScenarioIssueRow> enrichedRows = enrich(scenarioId, allRows, rankMap, links, restrictToItemKeys);
        final NumberValueConverter numberFormatConverter = indexService.getNumberValueConverterFactory().create();

        for (EnrichedScenarioIssueRow row : enrichedRows)
        {
            indexWriter.addDocument(documentFactory.create(row, numberFormatConverter));
        }
    }

    /**
     * Builds the list in two passes. The first pass keeps every given row, adding its links in
     * either direction and its rank, which is empty when the rank map has no entry for the key.
     * The second pass adds a placeholder of type UPDATED, with no rank, for each link key that
     * passes the predicate and has no row yet. If row A links to C and C has no row, C gets a
     * placeholder. The handledItemKeys set ensures each key yields only one enriched row.
     */
    private List<EnrichedScenarioIssueRow> enrich(final long scenarioId,
                                                  final List<ScenarioIssueRow> rows,
                                                  final Map<RangedItemKey, String> rankMap,
                                                  final IssueLinks links,
                                                  final Optional<Collection<String>> restrictToItemKeys)
            throws DataValidationException
    {
        final List<EnrichedScenarioIssueRow> allRows = new ArrayList<>();
        final KeyRelevancePredicate keyRelevancePredicate = new KeyRelevancePredicate(restrictToItemKeys);
        final Set<String> handledItemKeys = new HashSet<>();

        for (ScenarioIssueRow row : rows)
        {
            final List<ScenarioIssueLink> allLinks = links.forSourceOrTarget(row.getItemKey());
            final Optional<String> rank = Optional.ofNullable(rankMap.get(RangedItemKey.ranged(scenarioId, row.getItemKey())));
            allRows.add(new DefaultEnrichedScenarioIssueRow(row, rank, allLinks));
            handledItemKeys.add(row.getItemKey());
        }

        // Filtering by the predicate happens before the handled check, so a key that fails the
        // predicate gets no placeholder even when it has links.
        for (String issueKey : links.keySet().stream().filter(keyRelevancePredicate).toList())
        {
            if (!handledItemKeys.contains(issueKey))
            {
                allRows.add(new DefaultEnrichedScenarioIssueRow(issueKey,
                                                                scenarioItemKeyHandler.combine(issueKey, scenarioId),
                                                                ScenarioType.UPDATED,
                                                                links.forSourceOrTarget(issueKey)));
                handledItemKeys.add(issueKey);
            }
        }
        return allRows;
    }
}
