package com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.team.data.DefaultScenarioTeamBuilder;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeam;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeamDescription;
import com.atlassian.rm.jpo.rest.service.team.GsonTeamDescription;
import com.google.gson.annotations.Expose;

/**
 * Wraps a scenario team for export and import. The constructor hands the whole team to
 * GsonTeamDescription. toScenarioTeam asks that description for a ScenarioTeamDescription and
 * copies its values one by one into DefaultScenarioTeamBuilder, keyed by the item key and scenario
 * type from GsonScenarioEntity. Only the values copied in that builder chain reach the rebuilt
 * team.
 */
public class GsonScenarioTeam extends GsonScenarioEntity {

    @Expose
    private GsonTeamDescription description;

    public GsonScenarioTeam(final ScenarioTeam team) {
        super(team);

        // The description is built from the whole team object, not from a separate description
        // object.
        this.description = new GsonTeamDescription(team);
    }

    public GsonTeamDescription getDescription() {
        return description;
    }

    public ScenarioTeam toScenarioTeam() throws DataValidationException {

        // Validation errors from building the description propagate as DataValidationException
        // before the builder is used.
        ScenarioTeamDescription description = this.description.createScenarioTeamDescription();

        // Nine values are set here: title, avatar, scheduling mode, velocity, weekly hours,
        // iteration length, issue source, excluded sprints and capacity measurement. A new
        // description value must be added to this chain to survive import.
        return DefaultScenarioTeamBuilder.builder(getItemKey(), ScenarioType.valueOf(getScenarioType()))
                .setTitle(description.getTitle())
                .setAvatar(description.getAvatar())
                .setSchedulingMode(description.getSchedulingMode())
                .setVelocity(description.getVelocity())
                .setWeeklyHours(description.getWeeklyHours())
                .setIterationLength(description.getIterationLength())
                .setIssueSource(description.getIssueSource())
                .setExcludedSprints(description.getExcludedSprints())
                .setCapacityMeasurement(description.getCapacityMeasurement())
                .build();
    }
}
