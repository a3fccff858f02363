/*
 * Returns the outcome of adding a scenario team member: the new member's item key, the item key of
 * the person it points to, and the scenario operation result.
 */
package com.atlassian.rm.jpo.core.scenario.resource.data;

import com.atlassian.rm.jpo.core.scenario.common.result.ScenarioOperationResult;

public class ScenarioResourceAddResponse
{
    private final String resourceItemKey;
    private final String personItemKey;
    private final ScenarioOperationResult operationResult;

    /**
     * Stores the three values as given and makes no null checks.
     */
    public ScenarioResourceAddResponse(final String resourceItemKey, final String personItemKey, final ScenarioOperationResult operationResult)
    {
        this.resourceItemKey = resourceItemKey;
        this.personItemKey = personItemKey;
        this.operationResult = operationResult;
    }

    public String getResourceItemKey()
    {
        return resourceItemKey;
    }

    public String getPersonItemKey()
    {
        return personItemKey;
    }

    public ScenarioOperationResult getOperationResult()
    {
        return operationResult;
    }
}
