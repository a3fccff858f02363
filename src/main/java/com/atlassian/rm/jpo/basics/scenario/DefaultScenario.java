/*
 * An immutable Scenario that holds a plan id and a scenario id. It does not override equals or
 * hashCode, so two instances with the same ids are not equal.
 */
package com.atlassian.rm.jpo.basics.scenario;

public class DefaultScenario implements Scenario
{
    private final long planId;
    private final long scenarioId;

    public DefaultScenario(final long planId, final long scenarioId)
    {
        this.planId = planId;
        this.scenarioId = scenarioId;
    }

    @Override
    public long getPlanId()
    {
        return planId;
    }

    @Override
    public long getScenarioId()
    {
        return scenarioId;
    }

    @Override
    public String toString()
    {
        // For example, scenario 3 of plan 7 prints as "3 of plan 7".
        return scenarioId + " of plan " + planId;
    }
}
