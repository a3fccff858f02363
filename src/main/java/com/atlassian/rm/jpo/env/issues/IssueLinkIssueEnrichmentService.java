package com.atlassian.rm.jpo.env.issues;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The issue links of issues, loaded directly instead of through the enrichment index.
 */
public interface IssueLinkIssueEnrichmentService
{
    /**
     * Link entries by issue id, for the issues of a query that asked for the issue link field.
     */
    Map<String, List<String>> getIssueLinks(Set<Long> issueIds, Set<String> explicitlyRequiredFieldNames) throws Exception;
}
