/*
 * What an issue load returns: the plan and scenario it ran for, if any, the loaded issues, the
 * dependency issues beside them, and a hasMore flag.
 */
package com.atlassian.rm.jpo.issueloading;

import com.atlassian.rm.jpo.basics.issue.Issue;

import java.util.List;
import java.util.Optional;

public interface IssueServiceResponse
{
    Optional<Long> getPlanId();

    Optional<Long> getScenarioId();

    List<Issue> getIssues();

    /**
     * Issues the loaded ones depend on in the latest schedule, which are not among them.
     */
    List<Issue> getDependencyIssues();

    boolean hasMore();
}
