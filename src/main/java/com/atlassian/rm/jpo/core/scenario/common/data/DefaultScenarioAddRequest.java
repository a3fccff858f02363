/*
 * Plain holder of a scenario and one description, both stored as given. ScenarioAbilityService
 * builds one per skill key, with a new DefaultScenarioAbility as the description.
 */
package com.atlassian.rm.jpo.core.scenario.common.data;

import com.atlassian.rm.jpo.basics.scenario.Scenario;

public class DefaultScenarioAddRequest<T> implements ScenarioAddRequest<T>
{
    private final Scenario scenario;
    private final T description;

    public DefaultScenarioAddRequest(final Scenario scenario, final T description)
    {
        this.scenario = scenario;
        this.description = description;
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
}
