/*
 * Declares how categorized issues and a search request become a service response, and how to
 * explain why a single scenario issue is left out.
 */
package com.atlassian.rm.jpo.issueloading.merger;

import com.atlassian.rm.jpo.basics.issue.Issue;
import com.atlassian.rm.jpo.basics.issue.ReasonProvider;
import com.atlassian.rm.jpo.issueloading.IssueServiceResponse;
import com.atlassian.rm.jpo.issueloading.model.CompositeIssueRetrieverResult;
import com.atlassian.rm.jpo.issueloading.model.IssueSearchRequest;

import java.util.Set;

public interface IssueMerger
{
    /**
     * May throw any exception, so callers must handle Exception.
     */
    IssueServiceResponse mergeAndBuildResponse(CompositeIssueRetrieverResult categorizedIssues, IssueSearchRequest request) throws Exception;

    /**
     * Why the scenario's issue is left out when it is merged alone, without the host's issues: DELETED, EXCLUDED_RELEASE,
     * or UNKNOWN for an UPDATED issue, which has no host issue to merge into there; empty for an added issue that stays.
     */
    Set<ReasonProvider> whereIsMyIssue(Issue scenarioIssue, IssueSearchRequest request) throws Exception;
}
