package com.atlassian.rm.jpo.issueloading.lucene.issue.calculation;

import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndex;

import java.util.Optional;

/**
 * A stored schedule made ready for loading issues: its assignments as an index.
 */
public record ProcessedSchedulingSolution(Optional<IssueIndex> getAssignmentIndex)
{
}
