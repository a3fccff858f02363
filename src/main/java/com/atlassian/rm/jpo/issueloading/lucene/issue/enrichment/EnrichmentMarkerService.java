/*
 * Marks the enrichment index's documents with the marker "enrichment", so its term query finds
 * them among documents of other indices that share the marker field.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.enrichment;

import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.atlassian.rm.jpo.issueloading.lucene.common.DocumentMarkerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.enrichment.EnrichmentMarkerService")
public class EnrichmentMarkerService extends DocumentMarkerService
{
    @Autowired
    public EnrichmentMarkerService(final EnvironmentIndexService indexService)
    {
        super(indexService, "enrichment");
    }
}
