package com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.skill.data.DefaultScenarioSkill;
import com.atlassian.rm.jpo.core.scenario.skill.data.ScenarioSkill;
import com.atlassian.rm.jpo.core.scenario.skill.data.ScenarioSkillDescription;
import com.atlassian.rm.jpo.rest.service.skill.GsonScenarioSkillDescription;
import com.google.gson.annotations.Expose;

/**
 * Wraps a scenario skill for export and import. The constructor converts the skill's description
 * into GsonScenarioSkillDescription. toScenarioSkill converts it back with toSystemEntity and
 * rebuilds a DefaultScenarioSkill using the item key and scenario type from GsonScenarioEntity.
 */
public class GsonScenarioSkill extends GsonScenarioEntity {

    @Expose
    private GsonScenarioSkillDescription description;

    public GsonScenarioSkill(final ScenarioSkill skill) {
        super(skill);

        // Only the skill's description is passed on; the item key and scenario type are taken by
        // the superclass.
        this.description = new GsonScenarioSkillDescription(skill.getDescription());
    }

    public GsonScenarioSkillDescription getDescription() {
        return description;
    }

    public ScenarioSkill toScenarioSkill() throws DataValidationException {
        ScenarioSkillDescription description = this.description.toSystemEntity();

        // A scenario type name that is not a ScenarioType constant makes valueOf throw
        // IllegalArgumentException.
        return new DefaultScenarioSkill(
                getItemKey(),
                ScenarioType.valueOf(getScenarioType()),
                description);
    }

}
