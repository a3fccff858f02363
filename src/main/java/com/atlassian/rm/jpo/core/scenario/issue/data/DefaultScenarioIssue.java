package com.atlassian.rm.jpo.core.scenario.issue.data;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;

public record DefaultScenarioIssue(long getId, String getItemKey, ScenarioType getScenarioType, ScenarioIssueDescription getDescription)
        implements ScenarioIssue
{
    public static ScenarioIssue create(final long id, final String itemKey, final ScenarioType scenarioType,
                                       final ScenarioIssueDescription description)
    {
        return new DefaultScenarioIssue(id, itemKey, scenarioType, description);
    }
}
