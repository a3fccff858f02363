/*
 * Plain holder that pairs one description with a scenario and item keys. The description and list
 * are stored as given, not copied, so changes made to them after construction show through the
 * getters.
 */
package com.atlassian.rm.jpo.core.scenario.common.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;

import java.util.List;

public class DefaultBatchScenarioUpdateRequest<T> implements BatchScenarioUpdateRequest<T>
{
    private final Scenario scenario;
    private final T description;
    private final List<String> itemKeys;

    public DefaultBatchScenarioUpdateRequest(final Scenario scenario, final T description, final List<String> itemKeys)
    {
        this.scenario = scenario;
        this.description = description;
        this.itemKeys = itemKeys;
    }

    @Override
    public Scenario getScenario()
    {
        return scenario;
    }

    @Override
    public T getDescription()
    {
        return description;
    }

    @Override
    public List<String> getItemKeys()
    {
        return itemKeys;
    }
}
