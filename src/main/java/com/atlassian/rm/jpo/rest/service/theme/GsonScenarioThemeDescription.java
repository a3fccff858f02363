/*
 * Carries a scenario theme's title and color between the core description and its JSON form. The
 * constructor wraps each core field with gsonScenarioField, and toSystemEntity unwraps both with
 * toScenarioField into a new ScenarioThemeDescription. Both fields carry @Expose, so they are
 * still written when Gson is set to skip fields without that annotation.
 */
package com.atlassian.rm.jpo.rest.service.theme;

import com.atlassian.rm.jpo.core.scenario.theme.data.ScenarioThemeDescription;
import com.atlassian.rm.jpo.rest.service.common.GsonScenarioField;
import com.google.gson.annotations.Expose;

import static com.atlassian.rm.jpo.rest.service.common.GsonScenarioField.toScenarioField;
import static com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario.GsonScenarioFieldHelper.gsonScenarioField;

public class GsonScenarioThemeDescription
{
    @Expose
    private GsonScenarioField<String> title;
    @Expose
    private GsonScenarioField<String> color;

    public GsonScenarioThemeDescription(final ScenarioThemeDescription description)
    {
        title = gsonScenarioField(description.getTitle());
        color = gsonScenarioField(description.getColor());
    }

    public ScenarioThemeDescription toSystemEntity()
    {
        return new ScenarioThemeDescription(toScenarioField(title), toScenarioField(color));
    }
}
