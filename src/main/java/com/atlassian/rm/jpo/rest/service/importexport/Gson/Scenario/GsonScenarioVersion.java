/*
 * Converts a scenario version to and from a Gson form that adds an optional project id and a
 * description to the key and scenario type held by GsonScenarioEntity. The constructor flattens
 * the Optional project id to a nullable Long. toScenarioVersion wraps it back with
 * Optional.ofNullable, so an absent id round-trips as null and comes back as an empty Optional.
 */
package com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.basics.scenario.ScenarioType;
import com.atlassian.rm.jpo.core.scenario.version.data.DefaultScenarioVersion;
import com.atlassian.rm.jpo.core.scenario.version.data.ScenarioVersion;
import com.atlassian.rm.jpo.core.scenario.version.data.ScenarioVersionDescription;
import com.atlassian.rm.jpo.rest.service.version.data.GsonScenarioVersionDescription;
import com.google.gson.annotations.Expose;

import java.util.Optional;

public class GsonScenarioVersion extends GsonScenarioEntity {

    @Expose
    private Long projectId;

    @Expose
    private GsonScenarioVersionDescription description;

    public GsonScenarioVersion(final ScenarioVersion from) {
        super(from);
        // An empty Optional becomes null so that it fits the exposed Long field.
        projectId = from.getProjectId().orElse(null);
        description = new GsonScenarioVersionDescription(from.getValues());
    }

    public GsonScenarioVersionDescription getDescription() {
        return description;
    }

    public ScenarioVersion toScenarioVersion() throws DataValidationException {

        ScenarioVersionDescription desc = description.toSystemDescription();

        // The stored scenario type is mapped back through ScenarioType.valueOf before the entity
        // is built.
        return new DefaultScenarioVersion(getItemKey(), ScenarioType.valueOf(getScenarioType()),
                Optional.ofNullable(projectId),
                desc
        );
    }

}
