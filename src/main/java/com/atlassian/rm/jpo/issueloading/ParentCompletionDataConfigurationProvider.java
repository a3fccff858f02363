/*
 * Derives the configuration for loading parents for completion from a caller's issue query
 * configuration.
 */
package com.atlassian.rm.jpo.issueloading;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.ParentCompletionDataConfigurationProvider")
public class ParentCompletionDataConfigurationProvider
{
    public IssueQueryDataConfiguration forParent(final IssueQueryDataConfiguration dataConfiguration)
    {
        // The setters act on a new configuration built from the given one. They widen it to
        // completed issues and to issues outside the scenario, with no limit and no issue-type
        // filter.
        return new IssueQueryDataConfiguration(dataConfiguration)
                .setIncludeCompleted(true)
                .setScenarioOnly(false)
                .setLimit(Optional.empty())
                .setMustMatchIssueTypes(Optional.empty())
                .setPerformParentCompletion(true);
    }
}
