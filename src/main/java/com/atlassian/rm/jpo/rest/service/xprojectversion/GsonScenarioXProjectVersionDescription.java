/*
 * Converts a cross-project version description to its JSON form and back. name is always filled,
 * but start, end and delta are filled only when the incoming value is a
 * CombinedScenarioXProjectVersionDescription; for any other description they stay null.
 * toSystemRequest always returns a CombinedScenarioXProjectVersionDescription and turns each null
 * date field into an unchanged ScenarioField.
 */
package com.atlassian.rm.jpo.rest.service.xprojectversion;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.data.CombinedScenarioXProjectVersionDescription;
import com.atlassian.rm.jpo.core.scenario.xprojectversion.data.ScenarioXProjectVersionDescription;
import com.atlassian.rm.jpo.rest.service.common.GsonScenarioField;
import com.google.gson.annotations.Expose;

import static com.atlassian.rm.jpo.rest.service.common.GsonScenarioField.toScenarioField;
import static com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario.GsonScenarioFieldHelper.gsonScenarioField;

public class GsonScenarioXProjectVersionDescription
{
    @Expose
    private GsonScenarioField<String> name;
    @Expose
    private GsonScenarioField<Long> start;
    @Expose
    private GsonScenarioField<Long> end;
    @Expose
    private GsonScenarioField<Long> delta;

    public GsonScenarioXProjectVersionDescription(final ScenarioXProjectVersionDescription values)
    {
        name = gsonScenarioField(values.getName());
        if (values instanceof CombinedScenarioXProjectVersionDescription combined)
        {
            start = gsonScenarioField(combined.getStartDate());
            end = gsonScenarioField(combined.getEndDate());
            delta = gsonScenarioField(combined.getDelta());
        }
    }

    public ScenarioXProjectVersionDescription toSystemRequest()
    {
        // The single unchanged instance is shared by all three date fields whenever they are null,
        // whether the constructor never set them or the parsed JSON left them out. Example: built
        // from a plain description, the request carries the name plus unchanged start, end and
        // delta.
        final ScenarioField<Long> unchanged = ScenarioField.createUnchanged();
        return new CombinedScenarioXProjectVersionDescription(toScenarioField(name), start == null ? unchanged : toScenarioField(start),
                end == null ? unchanged : toScenarioField(end), delta == null ? unchanged : toScenarioField(delta));
    }
}
