/*
 * Read-only JSON view of a scenario's identity and display fields, filled once from a DeepScenario
 * and read through its getters.
 */
package com.atlassian.rm.jpo.rest.service.scenario.common.data;

import com.atlassian.rm.jpo.core.scenario.data.DeepScenario;
import com.google.gson.annotations.Expose;

public class GsonScenario
{
    @Expose
    private Long scenarioId;
    @Expose
    private Long planId;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String color;

    /**
     * Title, description and color are Optional in the core model and become null here when
     * absent, so callers of the getters must handle null.
     */
    public GsonScenario(final DeepScenario scenario)
    {
        scenarioId = scenario.getScenarioId();
        planId = scenario.getPlanId();
        title = scenario.getTitle().orElse(null);
        description = scenario.getDescription().orElse(null);
        color = scenario.getColor().orElse(null);
    }

    public Long getScenarioId()
    {
        return scenarioId;
    }

    public Long getPlanId()
    {
        return planId;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public String getColor()
    {
        return color;
    }
}
