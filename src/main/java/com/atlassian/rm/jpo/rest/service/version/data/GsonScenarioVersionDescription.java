/*
 * Mirrors a scenario version description as six JSON fields and back. The constructor wraps each
 * core value with gsonScenarioField, and toSystemDescription unwraps each with toScenarioField and
 * hands them to DefaultScenarioVersionDescriptionBuilder before build. The JSON names differ from
 * the core getters: start and end carry the start and end dates, and crossProjectVersion carries
 * the XProjectVersion value.
 */
package com.atlassian.rm.jpo.rest.service.version.data;

import com.atlassian.rm.jpo.core.scenario.version.data.DefaultScenarioVersionDescriptionBuilder;
import com.atlassian.rm.jpo.core.scenario.version.data.ScenarioVersionDescription;
import com.atlassian.rm.jpo.rest.service.common.GsonScenarioField;
import com.google.gson.annotations.Expose;

import static com.atlassian.rm.jpo.rest.service.common.GsonScenarioField.toScenarioField;
import static com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario.GsonScenarioFieldHelper.gsonScenarioField;

public class GsonScenarioVersionDescription
{
    @Expose
    private GsonScenarioField<String> title;
    @Expose
    private GsonScenarioField<String> description;
    @Expose
    private GsonScenarioField<Long> start;
    @Expose
    private GsonScenarioField<Long> delta;
    @Expose
    private GsonScenarioField<Long> end;
    @Expose
    private GsonScenarioField<String> crossProjectVersion;

    public GsonScenarioVersionDescription(final ScenarioVersionDescription values)
    {
        title = gsonScenarioField(values.getTitle());
        description = gsonScenarioField(values.getDescription());
        start = gsonScenarioField(values.getStartDate());
        delta = gsonScenarioField(values.getDelta());
        end = gsonScenarioField(values.getEndDate());
        crossProjectVersion = gsonScenarioField(values.getXProjectVersion());
    }

    /**
     * Each builder setter takes the unwrapped field, so a field's state passes straight through; a
     * new field must be added both here and in the constructor, or the builder never receives a
     * value for it.
     */
    public ScenarioVersionDescription toSystemDescription()
    {
        return DefaultScenarioVersionDescriptionBuilder.builder().setTitle(toScenarioField(title)).setDescription(toScenarioField(description))
                .setStartDate(toScenarioField(start)).setDelta(toScenarioField(delta)).setEndDate(toScenarioField(end))
                .setXProjectVersion(toScenarioField(crossProjectVersion)).build();
    }
}
