package com.atlassian.rm.jpo.issueloading.merger;

import com.atlassian.rm.jpo.basics.issue.Issue;
import com.atlassian.rm.jpo.basics.issue.ReasonProvider;
import com.atlassian.rm.jpo.issueloading.IssueServiceResponse;
import com.atlassian.rm.jpo.issueloading.model.CompositeIssueRetrieverResult;
import com.atlassian.rm.jpo.issueloading.model.IssueSearchRequest;

import java.util.Set;

public interface IssueMerger
{
    IssueServiceResponse mergeAndBuildResponse(CompositeIssueRetrieverResult categorizedIssues, IssueSearchRequest request) throws Exception;

    /**
     * Why the scenario's issue is left out of the merged issues; empty when it stays.
     */
    Set<ReasonProvider> whereIsMyIssue(Issue scenarioIssue, IssueSearchRequest request) throws Exception;
}
