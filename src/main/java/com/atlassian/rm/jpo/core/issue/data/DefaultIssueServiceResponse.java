/*
 * Answers an issue load with the plan and scenario it was for, the issues found, a second list of
 * dependency issues, and a hasMore flag. Values are stored and returned as given.
 */
package com.atlassian.rm.jpo.core.issue.data;

import com.atlassian.rm.jpo.basics.issue.Issue;
import com.atlassian.rm.jpo.issueloading.IssueServiceResponse;

import java.util.List;
import java.util.Optional;

public class DefaultIssueServiceResponse implements IssueServiceResponse
{
    private final Optional<Long> planId;
    private final Optional<Long> scenarioId;
    private final List<Issue> issues;
    private final List<Issue> dependencyIssues;
    private final boolean hasMore;

    /**
     * No argument is checked; the getters return each value as it was passed, null included.
     */
    public DefaultIssueServiceResponse(final Optional<Long> planId, final Optional<Long> scenarioId, final List<Issue> issues,
                                       final List<Issue> dependencyIssues, final boolean hasMore)
    {
        this.planId = planId;
        this.scenarioId = scenarioId;
        this.issues = issues;
        this.dependencyIssues = dependencyIssues;
        this.hasMore = hasMore;
    }

    /**
     * A response with no plan or scenario, two empty immutable lists and hasMore false.
     */
    public static DefaultIssueServiceResponse empty()
    {
        return new DefaultIssueServiceResponse(Optional.empty(), Optional.empty(), List.of(), List.of(), false);
    }

    @Override
    public Optional<Long> getPlanId()
    {
        return planId;
    }

    @Override
    public Optional<Long> getScenarioId()
    {
        return scenarioId;
    }

    @Override
    public List<Issue> getIssues()
    {
        return issues;
    }

    @Override
    public List<Issue> getDependencyIssues()
    {
        return dependencyIssues;
    }

    @Override
    public boolean hasMore()
    {
        return hasMore;
    }
}
