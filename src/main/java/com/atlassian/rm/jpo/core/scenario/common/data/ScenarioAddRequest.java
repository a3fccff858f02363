/*
 * Pairs a scenario with the description of one new item.
 */
package com.atlassian.rm.jpo.core.scenario.common.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;

public interface ScenarioAddRequest<T>
{
    Scenario getScenario();

    T getDescription();
}
