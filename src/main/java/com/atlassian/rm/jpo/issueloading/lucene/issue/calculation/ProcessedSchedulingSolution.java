/*
 * Holds the assignment index built from a schedule, which may be absent.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.calculation;

import com.atlassian.rm.jpo.issueloading.lucene.issue.common.IssueIndex;

import java.util.Optional;

public record ProcessedSchedulingSolution(Optional<IssueIndex> getAssignmentIndex)
{
}
