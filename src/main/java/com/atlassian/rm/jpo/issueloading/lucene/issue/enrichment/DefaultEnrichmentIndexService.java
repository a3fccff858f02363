/*
 * Builds a separate enrichment index for a set of issue sources. It first resolves the project
 * restrictions for those sources, then lets each injected enrichment add fields per issue into an
 * in-memory writer. After that it opens a new index store, flushes every collected document into
 * it, and returns the store wrapped as a CORE_ENRICHMENT stored index. Corrupt-index and I/O
 * failures while creating or flushing the store are rethrown as LuceneIndexBuilderException.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.enrichment;

import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.common.bridges.lucene.CorruptIndexException;
import com.atlassian.rm.common.bridges.lucene.IndexStore;
import com.atlassian.rm.common.bridges.lucene.IndexWriter;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;
import com.atlassian.rm.jpo.core.issuesource.context.IssueSourceContextService;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNaming;
import com.atlassian.rm.jpo.env.lucene.enrichment.EnvironmentIndexEnrichment;
import com.atlassian.rm.jpo.issueloading.lucene.common.DefaultStoredIssueIndex;
import com.atlassian.rm.jpo.issueloading.lucene.common.LuceneIndexBuilderException;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndex;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;

import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component ("com.atlassian.rm.jpo.issueloading.lucene.issue.enrichment.DefaultEnrichmentIndexService")
class DefaultEnrichmentIndexService implements EnrichmentIndexService
{
    private static final Log LOGGER = Log.with (DefaultEnrichmentIndexService.class);
    private final EnvironmentIndexService indexService;
    private final IssueFieldNaming issueFieldNaming;
    private final EnrichmentMarkerService enrichmentMarkerService;
    // Every enrichment in this list runs once per index build, in list order, and all of them
    // share one writer.
    private final List<EnvironmentIndexEnrichment> indexEnrichments;
    private final IssueSourceContextService issueSourceContextService;

    @Autowired
    DefaultEnrichmentIndexService (final EnvironmentIndexService indexService,
            final IssueSourceContextService issueSourceContextService,
            final IssueFieldNaming issueFieldNaming,
            final EnrichmentMarkerService enrichmentMarkerService,
            final List<EnvironmentIndexEnrichment> indexEnrichments)
    {
        this.indexService = indexService;
        this.issueSourceContextService = issueSourceContextService;
        this.issueFieldNaming = issueFieldNaming;
        this.enrichmentMarkerService = enrichmentMarkerService;
        this.indexEnrichments = indexEnrichments;
    }
    
    @Override
    public Optional<IssueIndex> createEnrichmentIssueIndex (final Iterable<? extends IssueSourceDescription> issueSources,
                                                            final LuceneIssueQueryDataConfiguration dataConfiguration)
            throws Exception
    {
        LOGGER.debug ("Start - create issue enrichment index");
        // The optional set of project ids is passed unchanged to every enrichment, together with
        // the explicitly included fields.
        final Optional<Set<Long>> projectRestrictions =
                issueSourceContextService.getProjectIdsForIssueSourcesWithoutFallback (issueSources, dataConfiguration.getIgnorePermissions());
        // The writer keeps one document per issue id, so fields that several enrichments add for
        // the same issue end up in a single document.
        final DefaultIndexEnrichmentWriter indexEnrichmentWriter =
                new DefaultIndexEnrichmentWriter (indexService, enrichmentMarkerService, issueFieldNaming.get());
        // Enrichments run before any store is opened. An exception thrown here is outside the try,
        // so it propagates as it is and is not wrapped.
        for (final EnvironmentIndexEnrichment enrichment : indexEnrichments)
        {
            enrichment.addEnrichments (projectRestrictions, dataConfiguration.getExplicitlyIncludedFields(), indexEnrichmentWriter);
        }
        try
        {
            LOGGER.debug ("Start - create indexWrited");
            // Each call creates a fresh index store, so no earlier enrichment index is reused or
            // appended to.
            final IndexStore indexStore = indexService.getIndexStoryFactory().create();
            final IndexWriter indexWriter = indexStore.openWriter();
            LOGGER.debug ("Finished - create indexWriter");
            try
            {
                indexEnrichmentWriter.flush (indexWriter);
            }
            finally
            {
                // The writer is closed in finally so it is released even when flushing fails; that
                // failure then reaches the catch blocks below.
                indexWriter.close();
            }
            LOGGER.debug ("Finished - create issue enrichment index.");
            // Only the writer has been closed. The store itself stays with the returned index for
            // later reading.
            return Optional.<IssueIndex> of (new DefaultStoredIssueIndex (IssueIndexType.CORE_ENRICHMENT, indexStore));
        }
        catch (final CorruptIndexException e)
        {
            // Both catch blocks keep the original exception as the cause and differ only in their
            // message.
            throw new LuceneIndexBuilderException ("Index corrupt.", e);
        }
        catch (final IOException e)
        {
            throw new LuceneIndexBuilderException ("Index creation failed.", e);
        }
    }
}
