/*
 * Converts planned capacity descriptions between JSON and the service layer. Only capacity uses
 * the three-state field, so a request can leave it unchanged or clear it. The other values pass
 * through as plain strings.
 */
package com.atlassian.rm.jpo.rest.service.plannedcapacity;

import com.atlassian.rm.jpo.core.scenario.plannedcapacity.data.DefaultScenarioPlannedCapacityDescriptionBuilder;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.data.ScenarioPlannedCapacityDescription;
import com.atlassian.rm.jpo.rest.service.common.GsonScenarioField;
import com.google.gson.annotations.Expose;

import static com.atlassian.rm.jpo.rest.service.common.GsonScenarioField.toScenarioField;
import static com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario.GsonScenarioFieldHelper.gsonScenarioField;

public class GsonScenarioPlannedCapacityDescription
{
    @Expose
    private String teamKey;
    @Expose
    private String schedulingMode;
    @Expose
    private String iterationId;
    /**
     * Left out of a request, capacity stays unchanged; present with a null value, it becomes a
     * changed field with no value.
     */
    @Expose
    private GsonScenarioField<Double> capacity;
    @Expose
    private String planningUnit;

    public GsonScenarioPlannedCapacityDescription(final ScenarioPlannedCapacityDescription description)
    {
        teamKey = description.getTeamKey();
        schedulingMode = description.getSchedulingMode();
        iterationId = description.getIterationId();
        capacity = gsonScenarioField(description.getCapacity());
        planningUnit = description.getPlanningUnit();
    }

    public ScenarioPlannedCapacityDescription toSystemEntity()
    {
        // Plain string fields missing from the JSON reach the builder as null.
        return DefaultScenarioPlannedCapacityDescriptionBuilder.builder().setTeamKey(teamKey).setSchedulingMode(schedulingMode)
                .setIterationId(iterationId).setCapacity(toScenarioField(capacity)).setPlanningUnit(planningUnit).build();
    }
}
