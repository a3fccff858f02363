/*
 * Holds one scenario issue: a numeric id, a scenario type and a description fixed at creation,
 * plus an item key that setItemKey can replace later. Instances come only from the static create
 * methods, because the constructor is private.
 */
package com.atlassian.rm.jpo.core.scenario.issue.data;

import com.atlassian.rm.jpo.basics.scenario.ScenarioType;

public class DefaultScenarioIssue implements ScenarioIssue
{
    private final long id;
    /**
     * Not final, unlike the other fields, because setItemKey overwrites it.
     */
    private String itemKey;
    private final ScenarioType scenarioType;
    private final ScenarioIssueDescription description;

    private DefaultScenarioIssue(final long id, final String itemKey, final ScenarioType scenarioType, final ScenarioIssueDescription description)
    {
        this.id = id;
        this.itemKey = itemKey;
        this.scenarioType = scenarioType;
        this.description = description;
    }

    public static ScenarioIssue create(final long id, final String itemKey, final ScenarioType scenarioType,
                                       final ScenarioIssueDescription description)
    {
        return new DefaultScenarioIssue(id, itemKey, scenarioType, description);
    }

    /**
     * Accepts the scenario type by name and converts it through ScenarioType.valueOf before
     * delegating, so the string must be a name that method accepts.
     */
    public static ScenarioIssue create(final long id, final String itemKey, final String scenarioType, final ScenarioIssueDescription description)
    {
        return create(id, itemKey, ScenarioType.valueOf(scenarioType), description);
    }

    @Override
    public long getId()
    {
        return id;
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
    public ScenarioIssueDescription getDescription()
    {
        return description;
    }
}
