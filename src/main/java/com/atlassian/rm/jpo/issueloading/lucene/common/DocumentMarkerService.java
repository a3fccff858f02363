/*
 * Writes a fixed marker term into documents and builds the term query that finds them again.
 * Subclasses supply only the marker text, and both methods use the same field and marker, so the
 * query matches exactly what markDocument wrote.
 */
package com.atlassian.rm.jpo.issueloading.lucene.common;

import com.atlassian.rm.common.bridges.lucene.Document;
import com.atlassian.rm.common.bridges.lucene.Field;
import com.atlassian.rm.common.bridges.lucene.Query;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;

/**
 * Marks the documents of one of the plug-in's own indices, so that a query over several indices can tell them apart.
 */
public abstract class DocumentMarkerService
{
    private static final String MARKER_FIELD = "_jpo_marker";

    private final EnvironmentIndexService indexService;
    private final String marker;

    protected DocumentMarkerService(final EnvironmentIndexService indexService, final String marker)
    {
        this.indexService = indexService;
        this.marker = marker;
    }

    public void markDocument(final Document document)
    {
        // The field is not analysed, so the term is kept exactly as the marker text and the term
        // query in getQuery matches it as a whole.
        document.add(indexService.getFieldFactory().createTextField(MARKER_FIELD, marker, Field.StandardConfigurations.NOT_ANALYZED));
    }

    public Query getQuery()
    {
        return indexService.getQueryFactory().createTermQuery(MARKER_FIELD, marker);
    }
}
