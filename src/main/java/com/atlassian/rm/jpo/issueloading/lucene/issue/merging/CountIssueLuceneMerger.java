/*
 * Wraps a count read from the indices as a merge result. Every count is valid, zero included.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.merging;

public class CountIssueLuceneMerger implements MergingService<Long, CountIssueLuceneMerger.CountMergeResult>
{
    @Override
    public CountMergeResult merge(final Long readerResult)
    {
        return new CountMergeResult(readerResult);
    }

    public record CountMergeResult(long getCount) implements MergeResult
    {
        @Override
        public boolean isValid()
        {
            return true;
        }
    }
}
