package com.atlassian.rm.jpo.issueloading;

import java.util.Set;

public interface IssueSearchService
{
    /**
     * The issues left out of the plan.
     */
    Set<Long> getExcludedIssueIds(long planId) throws Exception;
}
