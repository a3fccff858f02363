/*
 * Indexes extractors by each index type they declare, so callers fetch the right extractor per
 * index.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction;

import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndexType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IssueIndexDocumentExtractorService
{
    private final Map<IssueIndexType, IssueIndexDocumentExtractor> extractors = new HashMap<>();

    public IssueIndexDocumentExtractorService(List<IssueIndexDocumentExtractor> extractors)
    {
        for (IssueIndexDocumentExtractor extractor : extractors)
        {
            for (IssueIndexType handled : extractor.getHandledIndexTypes())
            {
                // If two extractors claim the same type, the later one in the list replaces the
                // earlier.
                this.extractors.put(handled, extractor);
            }
        }
    }

    public IssueIndexDocumentExtractor forIndex(IssueIndexType issueIndexType)
    {
        // Returns null for a type no extractor handles.
        return extractors.get(issueIndexType);
    }
}
