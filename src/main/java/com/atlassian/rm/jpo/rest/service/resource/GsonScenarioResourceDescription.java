/*
 * Carries a resource's scenario changes across the REST boundary in both directions. The
 * constructor turns a ScenarioResourceDescription into JSON-ready fields, and toSystemEntity turns
 * a received or rebuilt object back into the core description.
 */
package com.atlassian.rm.jpo.rest.service.resource;

import com.atlassian.rm.jpo.core.scenario.resource.data.DefaultScenarioResourceDescription;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResourceDescription;
import com.atlassian.rm.jpo.rest.service.common.GsonScenarioField;
import com.google.gson.annotations.Expose;

import java.util.List;

import static com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario.GsonScenarioFieldHelper.gsonScenarioField;
import static com.atlassian.rm.jpo.rest.service.common.GsonScenarioField.toScenarioField;

public class GsonScenarioResourceDescription
{
    @Expose
    private GsonScenarioField<Double> weeklyHours;
    @Expose
    private GsonScenarioField<Long> joinDate;
    @Expose
    private GsonScenarioField<Long> leaveDate;
    @Expose
    private GsonScenarioField<List<GsonResourceAvailability>> availabilities;

    /**
     * Leaves every field null; Gson fills the exposed fields after using it.
     */
    public GsonScenarioResourceDescription()
    {
    }

    public GsonScenarioResourceDescription(final ScenarioResourceDescription resource)
    {
        weeklyHours = gsonScenarioField(resource.getWeeklyHours());
        joinDate = gsonScenarioField(resource.getJoinDate());
        leaveDate = gsonScenarioField(resource.getLeaveDate());
        // The list elements must be mapped, so this field is built inline. An unchanged field
        // stays null. Otherwise each availability becomes a GsonResourceAvailability, an absent
        // value becomes a null list, and the deleted flag is carried over.
        availabilities = resource.getAvailabilities().isUnchanged() ? null : new GsonScenarioField<>(resource.getAvailabilities().getValue()
                .map(list -> list.stream().map(GsonResourceAvailability::from).toList()).orElse(null), resource.getAvailabilities().isDeleted());
    }

    public ScenarioResourceDescription toSystemEntity()
    {
        // Builds a new core description on each call, turning each availability back with
        // GsonResourceAvailability::toSystemEntity.
        return new DefaultScenarioResourceDescription(toScenarioField(weeklyHours), toScenarioField(joinDate), toScenarioField(leaveDate),
                toScenarioField(availabilities, list -> list.stream().map(GsonResourceAvailability::toSystemEntity).toList()));
    }
}
