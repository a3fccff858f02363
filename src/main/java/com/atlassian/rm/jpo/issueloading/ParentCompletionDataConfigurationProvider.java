package com.atlassian.rm.jpo.issueloading;

import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * How the parents of loaded issues are loaded: all of them, completed or not, and their parents in turn.
 */
@Component("com.atlassian.rm.jpo.issueloading.ParentCompletionDataConfigurationProvider")
public class ParentCompletionDataConfigurationProvider
{
    public IssueQueryDataConfiguration forParent(final IssueQueryDataConfiguration dataConfiguration)
    {
        return new IssueQueryDataConfiguration(dataConfiguration)
                .setIncludeCompleted(true)
                .setScenarioOnly(false)
                .setLimit(Optional.empty())
                .setMustMatchIssueTypes(Optional.empty())
                .setPerformParentCompletion(true);
    }
}
