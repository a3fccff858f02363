package com.atlassian.rm.jpo.env.lucene.enrichment;

import java.util.Optional;
import java.util.Set;

/**
 * Enriches the JIRA lucene index with additional data.
 */
public interface EnvironmentIndexEnrichment
{
    /**
     * Writes extra indexed values for issues through the writer. An empty projectIds means no
     * project restriction, and fieldNamesToEnrich limits which fields are produced.
     */
    void addEnrichments(Optional<Set<Long>> projectIds, Set<String> fieldNamesToEnrich, EnvironmentIndexEnrichmentWriter writer) throws Exception;

}
