/*
 * Lists a team member's editable fields, each wrapped in a ScenarioField so that changed values
 * can be told apart from unchanged ones.
 */
package com.atlassian.rm.jpo.core.scenario.resource.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.atlassian.rm.jpo.core.scenario.resource.availability.data.ScenarioResourceAvailability;

import java.util.List;

public interface ScenarioResourceDescription
{
    ScenarioField<Double> getWeeklyHours();

    ScenarioField<Long> getJoinDate();

    ScenarioField<Long> getLeaveDate();

    ScenarioField<List<ScenarioResourceAvailability>> getAvailabilities();
}
