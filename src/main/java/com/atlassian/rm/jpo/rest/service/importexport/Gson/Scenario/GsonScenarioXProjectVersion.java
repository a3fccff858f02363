/*
 * Converts a cross-project version between its domain form and a Gson form. Its values are held as
 * a GsonScenarioXProjectVersionDescription next to the key and scenario type from
 * GsonScenarioEntity. The constructor copies the values out, and toScenarioXProjectVersion
 * rebuilds a DefaultScenarioXProjectVersion from them.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.data.DefaultScenarioXProjectVersion;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.data.ScenarioXProjectVersion;
import com.atlassian.rm.jpo.rest.service.xprojectversion.GsonScenarioXProjectVersionDescription;
import com.google.gson.annotations.Expose;

public class GsonScenarioXProjectVersion extends GsonScenarioEntity {

    @Expose
    private GsonScenarioXProjectVersionDescription description;

    public GsonScenarioXProjectVersion(final ScenarioXProjectVersion from) {
        super(from);
        description = new GsonScenarioXProjectVersionDescription(from.getValues());
    }

    public GsonScenarioXProjectVersionDescription getDescription() {
        return description;
    }

    /**
     * A DataValidationException is passed on to the caller rather than logged and turned into null
     * as the team entities do.
     */
    public ScenarioXProjectVersion toScenarioXProjectVersion() throws DataValidationException {
        return new DefaultScenarioXProjectVersion(
                getItemKey(),
                ScenarioType.valueOf(getScenarioType()), description.toSystemRequest());
    }
}
