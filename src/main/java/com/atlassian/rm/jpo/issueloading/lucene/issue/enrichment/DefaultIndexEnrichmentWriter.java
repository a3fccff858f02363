/*
 * Collects enrichment fields in memory, grouped by issue id, and writes them out as index
 * documents when flush is called. Each issue's document is created the first time a field arrives
 * for that id. It is seeded with the issue id field and the enrichment marker, and later adds for
 * the same id extend that same document.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.enrichment;

import com.atlassian.rm.common.bridges.lucene.Document;
import com.atlassian.rm.common.bridges.lucene.Field;
import com.atlassian.rm.common.bridges.lucene.IndexWriter;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.env.lucene.AssistantFieldFactory;
import com.atlassian.rm.jpo.env.lucene.IssueFieldNamingDefinition;
import com.atlassian.rm.jpo.env.lucene.enrichment.EnvironmentIndexEnrichmentWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class DefaultIndexEnrichmentWriter implements EnvironmentIndexEnrichmentWriter
{
    private final EnvironmentIndexService indexService;
    /**
     * Holds one document per issue id. Because it is a HashMap, flush writes documents in no
     * particular order.
     */
    private final Map<Long, Document> documentMap;
    private final EnrichmentMarkerService enrichmentMarkerService;
    private final IssueFieldNamingDefinition issueFieldNaming;
    private final AssistantFieldFactory fieldFactory;

    DefaultIndexEnrichmentWriter (final EnvironmentIndexService indexService,
            final EnrichmentMarkerService enrichmentMarkerService,
            final IssueFieldNamingDefinition issueFieldNaming)
    {
        this.indexService = indexService;
        this.enrichmentMarkerService = enrichmentMarkerService;
        this.issueFieldNaming = issueFieldNaming;
        this.documentMap = new HashMap<Long, Document>();
        this.fieldFactory = AssistantFieldFactory.create (indexService, issueFieldNaming);
    }

    @Override
    public void add (final long issueId, final Field field)
    {
        ensureDocument (issueId);
        documentMap.get (issueId).add (field);
    }

    @Override
    public void add (final long issueId, final Iterable<Field> fields)
    {
        ensureDocument (issueId);
        final Document doc = documentMap.get (issueId);
        for (final Field field : fields)
        {
            doc.add (field);
        }
    }

    /**
     * Creates and seeds a document only for an unseen id, so the id field and the marker appear
     * once per document however many fields are added.
     */
    private void ensureDocument (final long issueId)
    {
        if (!documentMap.containsKey (issueId))
        {
            final Document document = indexService.getDocumentFactory().create();

            // The id is stored as its decimal string, for example 10042 becomes "10042", using a
            // tokenized string field under the naming definition's id field name.
            document.add (fieldFactory.createTokenizedStringField (issueFieldNaming.getIdFieldName(), String.valueOf (issueId)));
            enrichmentMarkerService.markDocument (document);
            documentMap.put (issueId, document);
        }
    }

    /**
     * The map is not cleared, so each call writes every document gathered so far.
     */
    void flush(final IndexWriter indexWriter) throws IOException
    {
        for (final Document document : documentMap.values())
        {
            indexWriter.addDocument (document);
        }
    }
}
