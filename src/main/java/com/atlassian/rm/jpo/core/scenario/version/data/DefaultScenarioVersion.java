/*
 * Holds a version within a scenario. The scenario type and values are fixed at construction. The
 * item key and project id can be replaced later through their setters, so this object can change
 * after it is shared.
 */
package com.atlassian.rm.jpo.core.scenario.version.data;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;

import java.util.Optional;

public class DefaultScenarioVersion implements ScenarioVersion
{
    private String itemKey;
    private final ScenarioType scenarioType;
    /**
     * Kept as an Optional that setProjectId replaces as a whole. Neither the constructor nor the
     * setter wraps a null, so a null passed in is stored and returned as null.
     */
    private Optional<Long> projectId;
    private final ScenarioVersionDescription values;

    public DefaultScenarioVersion(final String itemKey, final ScenarioType scenarioType, final Optional<Long> projectId,
                                  final ScenarioVersionDescription values)
    {
        this.itemKey = itemKey;
        this.scenarioType = scenarioType;
        this.projectId = projectId;
        this.values = values;
    }

    @Override
    public String getItemKey()
    {
        return itemKey;
    }

    @Override
    public void setItemKey(final String itemKey)
    {
        this.itemKey = itemKey;
    }

    @Override
    public ScenarioType getScenarioType()
    {
        return scenarioType;
    }

    @Override
    public Optional<Long> getProjectId()
    {
        return projectId;
    }

    @Override
    public void setProjectId(final Optional<Long> projectId)
    {
        this.projectId = projectId;
    }

    @Override
    public ScenarioVersionDescription getValues()
    {
        return values;
    }
}
