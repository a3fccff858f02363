/*
 * Declares how the enrichment index for a request is obtained: given the issue sources and the
 * query configuration, it returns an index or empty, and may throw.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.enrichment;

import com.atlassian.rm.jpo.basics.issuesource.IssueSourceDescription;
import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndex;
import com.atlassian.rm.jpo.issueloading.lucene.issue.configuration.LuceneIssueQueryDataConfiguration;

import java.util.Optional;

/**
 * Builds, per request, the index of what the enrichments add to the issues of the issue sources' projects.
 */
public interface EnrichmentIndexService
{
    Optional<IssueIndex> createEnrichmentIssueIndex(Iterable<? extends IssueSourceDescription> issueSources,
                                                    LuceneIssueQueryDataConfiguration dataConfiguration) throws Exception;
}
