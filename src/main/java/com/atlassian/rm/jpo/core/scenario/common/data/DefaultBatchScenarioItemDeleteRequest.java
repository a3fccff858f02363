/*
 * Plain holder of a scenario and item keys. The list is stored as given, not copied, so later
 * changes to the caller's list show through getItemKeys.
 */
package com.atlassian.rm.jpo.core.scenario.common.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;

import java.util.List;

public class DefaultBatchScenarioItemDeleteRequest implements BatchScenarioItemDeleteRequest
{
    private final Scenario scenario;
    private final List<String> itemKeys;

    public DefaultBatchScenarioItemDeleteRequest(final Scenario scenario, final List<String> itemKeys)
    {
        this.scenario = scenario;
        this.itemKeys = itemKeys;
    }

    @Override
    public Scenario getScenario()
    {
        return scenario;
    }

    @Override
    public List<String> getItemKeys()
    {
        return itemKeys;
    }
}
