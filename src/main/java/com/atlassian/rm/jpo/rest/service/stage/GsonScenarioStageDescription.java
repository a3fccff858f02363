/*
 * Converts a stage's title and color changes between the core ScenarioStageDescription and JSON.
 * The constructor fills both fields and toSystemEntity rebuilds the core object.
 */
package com.atlassian.rm.jpo.rest.service.stage;

import com.atlassian.rm.jpo.core.scenario.stage.data.ScenarioStageDescription;
import com.atlassian.rm.jpo.rest.service.common.GsonScenarioField;
import com.google.gson.annotations.Expose;

import static com.atlassian.rm.jpo.rest.service.common.GsonScenarioField.toScenarioField;
import static com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario.GsonScenarioFieldHelper.gsonScenarioField;

public class GsonScenarioStageDescription
{
    @Expose
    private GsonScenarioField<String> title;
    @Expose
    private GsonScenarioField<String> color;

    public GsonScenarioStageDescription(final ScenarioStageDescription description)
    {
        title = gsonScenarioField(description.getTitle());
        color = gsonScenarioField(description.getColor());
    }

    public ScenarioStageDescription toSystemEntity()
    {
        // Argument order must stay title then color; both are String fields, so a swap would still
        // compile.
        return new ScenarioStageDescription(toScenarioField(title), toScenarioField(color));
    }
}
