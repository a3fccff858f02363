/*
 * Converts a skill's title change between the core ScenarioSkillDescription and its JSON form, one
 * way through the constructor and back through toSystemEntity.
 */
package com.atlassian.rm.jpo.rest.service.skill;

import com.atlassian.rm.jpo.core.scenario.skill.data.ScenarioSkillDescription;
import com.atlassian.rm.jpo.rest.service.common.GsonScenarioField;
import com.google.gson.annotations.Expose;

import static com.atlassian.rm.jpo.rest.service.common.GsonScenarioField.toScenarioField;
import static com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario.GsonScenarioFieldHelper.gsonScenarioField;

public class GsonScenarioSkillDescription
{
    @Expose
    private GsonScenarioField<String> title;

    public GsonScenarioSkillDescription(final ScenarioSkillDescription description)
    {
        title = gsonScenarioField(description.getTitle());
    }

    /**
     * Builds a new core description from the stored title on each call.
     */
    public ScenarioSkillDescription toSystemEntity()
    {
        return new ScenarioSkillDescription(toScenarioField(title));
    }
}
