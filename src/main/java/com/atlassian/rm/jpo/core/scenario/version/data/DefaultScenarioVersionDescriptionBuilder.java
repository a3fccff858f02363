/*
 * Builds a ScenarioVersionDescription from six fields. Each field starts as
 * ScenarioField.createUnchanged() and can be replaced by its setter. build returns a private
 * record whose component names match the interface getters.
 */
package com.atlassian.rm.jpo.core.scenario.version.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;

public final class DefaultScenarioVersionDescriptionBuilder
{
    /**
     * Unset fields stay unchanged in the result. For example, builder().setTitle(t).build() gives
     * a description with title t and the other five fields unchanged.
     */
    private ScenarioField<String> title = ScenarioField.createUnchanged();
    private ScenarioField<String> description = ScenarioField.createUnchanged();
    private ScenarioField<Long> startDate = ScenarioField.createUnchanged();
    private ScenarioField<Long> delta = ScenarioField.createUnchanged();
    private ScenarioField<Long> endDate = ScenarioField.createUnchanged();
    private ScenarioField<String> xProjectVersion = ScenarioField.createUnchanged();

    public static DefaultScenarioVersionDescriptionBuilder builder()
    {
        return new DefaultScenarioVersionDescriptionBuilder();
    }

    /**
     * Setters store the field as given, with no null check; the last call for a field wins.
     */
    public DefaultScenarioVersionDescriptionBuilder setTitle(final ScenarioField<String> title)
    {
        this.title = title;
        return this;
    }

    public DefaultScenarioVersionDescriptionBuilder setDescription(final ScenarioField<String> description)
    {
        this.description = description;
        return this;
    }

    public DefaultScenarioVersionDescriptionBuilder setStartDate(final ScenarioField<Long> startDate)
    {
        this.startDate = startDate;
        return this;
    }

    public DefaultScenarioVersionDescriptionBuilder setDelta(final ScenarioField<Long> delta)
    {
        this.delta = delta;
        return this;
    }

    public DefaultScenarioVersionDescriptionBuilder setEndDate(final ScenarioField<Long> endDate)
    {
        this.endDate = endDate;
        return this;
    }

    public DefaultScenarioVersionDescriptionBuilder setXProjectVersion(final ScenarioField<String> xProjectVersion)
    {
        this.xProjectVersion = xProjectVersion;
        return this;
    }

    /**
     * Each call makes a new record from the current fields, so later setter calls leave
     * descriptions already built as they were.
     */
    public ScenarioVersionDescription build()
    {
        return new Description(title, description, startDate, delta, endDate, xProjectVersion);
    }

    /**
     * Private, so callers see only the ScenarioVersionDescription interface; being a record, it
     * has equals and hashCode based on its six fields.
     */
    private record Description(ScenarioField<String> getTitle, ScenarioField<String> getDescription, ScenarioField<Long> getStartDate,
                               ScenarioField<Long> getDelta, ScenarioField<Long> getEndDate, ScenarioField<String> getXProjectVersion)
            implements ScenarioVersionDescription
    {
    }
}
