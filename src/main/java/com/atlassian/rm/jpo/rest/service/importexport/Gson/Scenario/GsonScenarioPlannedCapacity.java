/*
 * Wraps a scenario planned capacity for export and import. The constructor hands the whole planned
 * capacity, not only its description, to GsonScenarioPlannedCapacityDescription.
 * toScenarioPlannedCapacity converts that description back with toSystemEntity and combines it
 * with the item key and scenario type held by GsonScenarioEntity.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.data.DefaultScenarioPlannedCapacity;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.data.ScenarioPlannedCapacity;
import com.atlassian.rm.jpo.core.scenario.plannedcapacity.data.ScenarioPlannedCapacityDescription;
import com.atlassian.rm.jpo.rest.service.plannedcapacity.GsonScenarioPlannedCapacityDescription;
import com.google.gson.annotations.Expose;

public class GsonScenarioPlannedCapacity extends GsonScenarioEntity {

    @Expose
    private GsonScenarioPlannedCapacityDescription description;

    public GsonScenarioPlannedCapacity(
            final ScenarioPlannedCapacity plannedCapacity) {
        super(plannedCapacity);

        // The description is built from the whole planned capacity object.
        this.description = new GsonScenarioPlannedCapacityDescription(plannedCapacity);
    }

    public GsonScenarioPlannedCapacityDescription getDescription() {
        return description;
    }

    public ScenarioPlannedCapacity toScenarioPlannedCapacity()
            throws DataValidationException {
        ScenarioPlannedCapacityDescription description = this.description.toSystemEntity();

        // The scenario type string must match a ScenarioType constant name, or valueOf throws
        // IllegalArgumentException.
        return new DefaultScenarioPlannedCapacity(
                getItemKey(),
                ScenarioType.valueOf(getScenarioType()),
                description);
    }

}
