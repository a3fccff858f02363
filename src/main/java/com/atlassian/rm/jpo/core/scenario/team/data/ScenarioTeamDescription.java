/*
 * Lists the nine team fields, each wrapped in a ScenarioField so that a value can be reported as
 * unchanged. DefaultScenarioTeamDescription implements this interface, and ScenarioTeam extends it
 * with entity identity.
 */
package com.atlassian.rm.jpo.core.scenario.team.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;

import java.util.Set;

/**
 * A team's fields of the team itself (title, avatar) and of the plan's settings for it.
 */
public interface ScenarioTeamDescription
{
    ScenarioField<String> getTitle();

    ScenarioField<String> getAvatar();

    ScenarioField<String> getSchedulingMode();

    ScenarioField<Double> getVelocity();

    ScenarioField<Double> getWeeklyHours();

    ScenarioField<Long> getIterationLength();

    ScenarioField<Long> getIssueSource();

    ScenarioField<Set<Long>> getExcludedSprints();

    ScenarioField<String> getCapacityMeasurement();
}
