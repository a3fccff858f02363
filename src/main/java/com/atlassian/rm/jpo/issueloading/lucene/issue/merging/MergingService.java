/*
 * Turns what the readers gave for one item into a merge result.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.merging;

public interface MergingService<R, M extends MergeResult>
{
    M merge(R readerResult);
}
