/*
 * Accepts extra index fields for an issue, one at a time or as a batch, keyed by issue id.
 */
package com.atlassian.rm.jpo.env.lucene.enrichment;

import com.atlassian.rm.common.bridges.lucene.Field;

public interface EnvironmentIndexEnrichmentWriter
{
    void add(long issueId, Field field);

    void add(long issueId, Iterable<Field> fields);
}
