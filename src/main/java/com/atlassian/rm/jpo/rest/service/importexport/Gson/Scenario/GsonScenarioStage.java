package com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.stage.data.DefaultScenarioStage;
import com.atlassian.rm.jpo.core.scenario.stage.data.ScenarioStage;
import com.atlassian.rm.jpo.core.scenario.stage.data.ScenarioStageDescription;
import com.atlassian.rm.jpo.rest.service.stage.GsonScenarioStageDescription;
import com.google.gson.annotations.Expose;

/**
 * Wraps a scenario stage for export and import. The constructor converts the stage's description
 * into GsonScenarioStageDescription. toScenarioStage converts it back with toSystemEntity and
 * rebuilds a DefaultScenarioStage using the item key and scenario type from GsonScenarioEntity.
 */
public class GsonScenarioStage extends GsonScenarioEntity {

    @Expose
    private GsonScenarioStageDescription description;

    public GsonScenarioStage(final ScenarioStage stage) {
        super(stage);

        // Only the stage's description is passed on; the item key and scenario type are taken by
        // the superclass.
        this.description = new GsonScenarioStageDescription(stage.getDescription());
    }

    public GsonScenarioStageDescription getDescription() {
        return description;
    }

    public ScenarioStage toScenarioStage() throws DataValidationException {
        ScenarioStageDescription description = this.description.toSystemEntity();

        // A scenario type name that is not a ScenarioType constant makes valueOf throw
        // IllegalArgumentException.
        return new DefaultScenarioStage(
                getItemKey(),
                ScenarioType.valueOf(getScenarioType()),
                description);
    }

}
