package com.atlassian.rm.jpo.rest.service.team;

import com.atlassian.rm.jpo.core.scenario.team.data.DefaultScenarioTeamDescription;
import com.atlassian.rm.jpo.core.scenario.team.data.ScenarioTeamDescription;
import com.atlassian.rm.jpo.rest.service.common.GsonScenarioField;
import com.google.gson.annotations.Expose;

import static com.atlassian.rm.jpo.rest.service.common.GsonScenarioField.toScenarioField;

/**
 * The changed fields of a team; a description without fields changes none.
 */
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

    public ScenarioTeamDescription createScenarioTeamDescription()
    {
        return new DefaultScenarioTeamDescription(toScenarioField(title), toScenarioField(avatar), toScenarioField(schedulingMode),
                toScenarioField(velocity), toScenarioField(weeklyHours), toScenarioField(iterationLength), toScenarioField(issueSource));
    }
}
