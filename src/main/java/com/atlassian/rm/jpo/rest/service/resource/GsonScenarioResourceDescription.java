package com.atlassian.rm.jpo.rest.service.resource;

import com.atlassian.rm.jpo.core.scenario.resource.data.DefaultScenarioResourceDescription;
import com.atlassian.rm.jpo.core.scenario.resource.data.ScenarioResourceDescription;
import com.atlassian.rm.jpo.rest.service.common.GsonScenarioField;
import com.google.gson.annotations.Expose;

import java.util.List;

import static com.atlassian.rm.jpo.rest.service.common.GsonScenarioField.toScenarioField;

/**
 * The changed fields of a team member.
 */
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

    public ScenarioResourceDescription toSystemEntity()
    {
        return new DefaultScenarioResourceDescription(toScenarioField(weeklyHours), toScenarioField(joinDate), toScenarioField(leaveDate),
                toScenarioField(availabilities, list -> list.stream().map(GsonResourceAvailability::toSystemEntity).toList()));
    }
}
