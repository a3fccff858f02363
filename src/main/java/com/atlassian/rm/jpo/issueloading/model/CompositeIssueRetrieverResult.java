/*
 * Keeps issues in four separate lists: Jira issues, enrichment issues, scenario issues and
 * calculation issues.
 */
package com.atlassian.rm.jpo.issueloading.model;

import com.atlassian.rm.jpo.basics.issue.Issue;

import java.util.List;

public record CompositeIssueRetrieverResult(List<Issue> getJiraIssues, List<Issue> getEnrichmentIssues, List<Issue> getScenarioIssues,
                                            List<Issue> getCalculationIssues)
{
    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Sets only the scenario issues.
     */
    public static final class Builder
    {
        private List<Issue> scenarioIssues = List.of();

        public Builder withScenarioIssues(final List<Issue> scenarioIssues)
        {
            this.scenarioIssues = scenarioIssues;
            return this;
        }

        public CompositeIssueRetrieverResult build()
        {
            // The other three lists are always empty and immutable, and the scenario issues
            // default to an empty list.
            return new CompositeIssueRetrieverResult(List.of(), List.of(), scenarioIssues, List.of());
        }
    }
}
