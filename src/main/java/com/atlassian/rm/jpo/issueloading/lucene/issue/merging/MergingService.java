package com.atlassian.rm.jpo.issueloading.lucene.issue.merging;

/**
 * Merges what the documents of one issue gave.
 */
public interface MergingService<R, M extends MergeResult>
{
    M merge(R readerResult);
}
