/*
 * Carries a scenario theme between its domain form and a Gson-serialisable form. The class holds
 * only the theme's description itself; the item key and scenario type come from
 * GsonScenarioEntity. The constructor copies values out of a ScenarioTheme, and toScenarioTheme
 * rebuilds a DefaultScenarioTheme from the stored fields.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.theme.data.DefaultScenarioTheme;
import com.atlassian.rm.jpo.core.scenario.theme.data.ScenarioTheme;
import com.atlassian.rm.jpo.core.scenario.theme.data.ScenarioThemeDescription;
import com.atlassian.rm.jpo.rest.service.theme.GsonScenarioThemeDescription;
import com.google.gson.annotations.Expose;

public class GsonScenarioTheme extends GsonScenarioEntity {

    @Expose
    private GsonScenarioThemeDescription description;

    public GsonScenarioTheme(final ScenarioTheme from) {
        super(from);
        description = new GsonScenarioThemeDescription(from.getDescription());
    }

    public GsonScenarioThemeDescription getDescription() {
        return description;
    }

    public ScenarioTheme toScenarioTheme() throws DataValidationException {

        // Requires description to be set; an instance read without one fails here before any theme
        // is built.
        ScenarioThemeDescription desc = description.toSystemEntity();

        return new DefaultScenarioTheme(getItemKey(), ScenarioType.valueOf(getScenarioType()), desc);
    }
}
