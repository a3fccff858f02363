/*
 * Holds a team's field changes in JSON form and converts them both ways. The copying constructor
 * takes them from a ScenarioTeamDescription, and createScenarioTeamDescription rebuilds one. The
 * empty constructor serves parsing and the add-existing request, which sends every field null.
 */
package com.atlassian.rm.jpo.rest.service.team;

import com.atlassian.rm.jpo.core.scenario.team.data.DefaultScenarioTeamDescription;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeamDescription;
import com.atlassian.rm.jpo.rest.service.common.GsonScenarioField;
import com.google.gson.annotations.Expose;

import java.util.Set;

import static com.atlassian.rm.jpo.rest.service.common.GsonScenarioField.toScenarioField;
import static com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario.GsonScenarioFieldHelper.gsonScenarioField;

public class GsonTeamDescription
{
    @Expose
    private GsonScenarioField<String> title;
    @Expose
    private GsonScenarioField<String> avatar;
    @Expose
    private GsonScenarioField<String> schedulingMode;
    @Expose
    private GsonScenarioField<Double> velocity;
    @Expose
    private GsonScenarioField<Double> weeklyHours;
    @Expose
    private GsonScenarioField<Long> iterationLength;
    @Expose
    private GsonScenarioField<Long> issueSource;
    /**
     * A Set, so duplicate sprint ids in the JSON collapse to one.
     */
    @Expose
    private GsonScenarioField<Set<Long>> excludedSprints;
    @Expose
    private GsonScenarioField<String> capacityMeasurement;

    public GsonTeamDescription()
    {
    }

    /**
     * Each field goes through the shared gsonScenarioField helper, so all nine are encoded the
     * same way.
     */
    public GsonTeamDescription(final ScenarioTeamDescription team)
    {
        title = gsonScenarioField(team.getTitle());
        avatar = gsonScenarioField(team.getAvatar());
        schedulingMode = gsonScenarioField(team.getSchedulingMode());
        velocity = gsonScenarioField(team.getVelocity());
        weeklyHours = gsonScenarioField(team.getWeeklyHours());
        iterationLength = gsonScenarioField(team.getIterationLength());
        issueSource = gsonScenarioField(team.getIssueSource());
        excludedSprints = gsonScenarioField(team.getExcludedSprints());
        capacityMeasurement = gsonScenarioField(team.getCapacityMeasurement());
    }

    public ScenarioTeamDescription createScenarioTeamDescription()
    {
        // The core constructor is positional, and several neighbours share a type: title, avatar
        // and schedulingMode are Strings, and velocity and weeklyHours are Doubles. A swapped pair
        // would compile and silently misassign, so keep this order in step with the constructor.
        return new DefaultScenarioTeamDescription(toScenarioField(title), toScenarioField(avatar), toScenarioField(schedulingMode),
                toScenarioField(velocity), toScenarioField(weeklyHours), toScenarioField(iterationLength), toScenarioField(issueSource),
                toScenarioField(excludedSprints), toScenarioField(capacityMeasurement));
    }
}
