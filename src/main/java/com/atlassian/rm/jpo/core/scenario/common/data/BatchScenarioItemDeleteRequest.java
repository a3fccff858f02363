/*
 * Names a scenario and the keys of the items that one delete covers.
 */
package com.atlassian.rm.jpo.core.scenario.common.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;

import java.util.List;

public interface BatchScenarioItemDeleteRequest
{
    Scenario getScenario();

    List<String> getItemKeys();
}
