package com.atlassian.rm.jpo.core.scenario.issue;

import com.atlassian.rm.jpo.core.scenario.issue.data.ScenarioIssueDescription;

import java.util.List;

/**
 * One change to give the issues of the item keys.
 */
public record ScenarioIssueUpdateRequest(List<String> getItemKeys, ScenarioIssueDescription getDescription)
{
}
