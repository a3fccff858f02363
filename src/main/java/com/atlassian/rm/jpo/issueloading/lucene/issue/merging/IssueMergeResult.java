/*
 * A merged issue under its key, or empty when the issue was dropped. Only a present result is
 * valid.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.merging;

import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.IssueIndexQueryResult;

import java.util.Optional;

public record IssueMergeResult(String getItemKey, Optional<IssueIndexQueryResult> getResult) implements MergeResult
{
    @Override
    public boolean isValid()
    {
        return getResult.isPresent();
    }
}
