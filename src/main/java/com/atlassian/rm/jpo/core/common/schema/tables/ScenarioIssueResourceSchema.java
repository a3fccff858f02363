/*
 * Ties a resource item key to a scenario issue.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ScenarioIssueResourceSchema extends ScenarioIssueValueSchema
{
    String getResourceItemKey();
}
