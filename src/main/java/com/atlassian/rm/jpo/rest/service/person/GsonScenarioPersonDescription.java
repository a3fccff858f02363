/*
 * JSON description of a scenario person with a single field, the title, held in the three-state
 * field form.
 */
package com.atlassian.rm.jpo.rest.service.person;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.atlassian.rm.jpo.core.scenario.person.data.ScenarioPersonDescription;
import com.atlassian.rm.jpo.rest.service.common.GsonScenarioField;
import com.google.gson.annotations.Expose;

import static com.atlassian.rm.jpo.rest.service.common.GsonScenarioField.toScenarioField;
import static com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario.GsonScenarioFieldHelper.gsonScenarioField;

public class GsonScenarioPersonDescription
{
    @Expose
    private GsonScenarioField<String> title;

    public GsonScenarioPersonDescription(final ScenarioField<String> title)
    {
        this.title = gsonScenarioField(title);
    }

    public ScenarioPersonDescription toSystemEntity()
    {
        // Converted once here, so the returned description always hands back this same field
        // value.
        final ScenarioField<String> value = toScenarioField(title);
        // A lambda is enough because the description type has one abstract method.
        return () -> value;
    }
}
