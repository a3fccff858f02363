/*
 * Identifies a scenario by its own id together with its plan's id.
 */
package com.atlassian.rm.jpo.basics.scenario;

public interface Scenario
{
    long getPlanId();

    long getScenarioId();
}
