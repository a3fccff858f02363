/*
 * The one thing all merge results share: a validity flag.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.merging;

public interface MergeResult
{
    /**
     * Whether the merge gave something to return.
     */
    boolean isValid();
}
