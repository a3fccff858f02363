/*
 * Extends a scenario entity with a numeric id, a field-by-field description and a setter for the
 * item key.
 */
package com.atlassian.rm.jpo.core.scenario.issue.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioEntity;

public interface ScenarioIssue extends ScenarioEntity
{
    long getId();

    ScenarioIssueDescription getDescription();

    /**
     * Names another issue, as an import does for the host it moves to.
     */
    void setItemKey(String itemKey);
}
