/*
 * Base class for JSON request bodies that address one scenario by plan id and scenario id.
 */
package com.atlassian.rm.jpo.rest.common;

import com.atlassian.rm.jpo.basics.scenario.DefaultScenario;
import com.atlassian.rm.jpo.basics.scenario.Scenario;
import com.google.gson.annotations.Expose;

/**
 * A request about a scenario of a plan; the plan permission check reads the same two fields of the body.
 */
public abstract class GsonScenarioRequest
{
    @Expose
    private long planId;
    @Expose
    private long scenarioId;

    public Scenario getScenario()
    {
        // Builds a new scenario value on each call. An id missing from the JSON stays at the
        // primitive default of 0.
        return new DefaultScenario(planId, scenarioId);
    }
}
