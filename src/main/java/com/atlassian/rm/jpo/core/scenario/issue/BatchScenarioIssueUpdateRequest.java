/*
 * Record pairing a scenario with the issue update requests to apply in it.
 */
package com.atlassian.rm.jpo.core.scenario.issue;

import com.atlassian.rm.jpo.basics.scenario.Scenario;

import java.util.List;

public record BatchScenarioIssueUpdateRequest(Scenario getScenario, List<ScenarioIssueUpdateRequest> getUpdateRequests)
{
}
