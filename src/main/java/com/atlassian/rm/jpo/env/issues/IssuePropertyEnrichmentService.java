package com.atlassian.rm.jpo.env.issues;

import java.util.Map;
import java.util.Set;

/**
 * The plug-in's properties of issues, loaded directly instead of through the enrichment index.
 */
public interface IssuePropertyEnrichmentService
{
    /**
     * Values by index field name, by issue id, for the property fields a query asked for.
     */
    Map<String, Map<String, Object>> getIssueProperties(Set<Long> issueIds, Set<String> explicitlyRequiredFieldNames) throws Exception;
}
