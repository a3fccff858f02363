/*
 * Builds a CombinedScenarioXProjectVersionDescription through chained setters, each replacing one
 * field and returning the same builder. build copies the current four fields into a new record in
 * name, start, end, delta order, so one builder can produce several descriptions, each seeing all
 * earlier setter calls. Setters store null as given.
 */
package com.atlassian.rm.jpo.core.scenario.xprojectversion.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;

public final class CombinedScenarioXProjectVersionDescriptionBuilder
{
    /**
     * Every field starts from ScenarioField.createUnchanged(), which a built description keeps for
     * any field never set.
     */
    private ScenarioField<String> name = ScenarioField.createUnchanged();
    private ScenarioField<Long> startDate = ScenarioField.createUnchanged();
    private ScenarioField<Long> endDate = ScenarioField.createUnchanged();
    private ScenarioField<Long> delta = ScenarioField.createUnchanged();

    public static CombinedScenarioXProjectVersionDescriptionBuilder builder()
    {
        return new CombinedScenarioXProjectVersionDescriptionBuilder();
    }

    public CombinedScenarioXProjectVersionDescriptionBuilder setName(final ScenarioField<String> name)
    {
        this.name = name;
        return this;
    }

    public CombinedScenarioXProjectVersionDescriptionBuilder setStartDate(final ScenarioField<Long> startDate)
    {
        this.startDate = startDate;
        return this;
    }

    public CombinedScenarioXProjectVersionDescriptionBuilder setEndDate(final ScenarioField<Long> endDate)
    {
        this.endDate = endDate;
        return this;
    }

    public CombinedScenarioXProjectVersionDescriptionBuilder setDelta(final ScenarioField<Long> delta)
    {
        this.delta = delta;
        return this;
    }

    public CombinedScenarioXProjectVersionDescription build()
    {
        return new CombinedScenarioXProjectVersionDescription(name, startDate, endDate, delta);
    }
}
