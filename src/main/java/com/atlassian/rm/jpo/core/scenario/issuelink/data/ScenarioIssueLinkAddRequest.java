package com.atlassian.rm.jpo.core.scenario.issuelink.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;

/**
 * Links two issues of the scenario, by item key, with a host link type.
 */
public record ScenarioIssueLinkAddRequest(Scenario getScenario, String getSourceItemKey, String getTargetItemKey, long getType)
{
}
