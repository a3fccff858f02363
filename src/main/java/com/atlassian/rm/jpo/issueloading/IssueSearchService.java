/*
 * Contract for looking up the ids of issues excluded from a plan.
 */
package com.atlassian.rm.jpo.issueloading;

import java.util.Set;

public interface IssueSearchService
{
    Set<Long> getExcludedIssueIds(long planId) throws Exception;
}
