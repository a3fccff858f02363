/*
 * Ties a component id to a scenario issue.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ScenarioIssueComponentSchema extends ScenarioIssueValueSchema
{
    long getComponentId();
}
