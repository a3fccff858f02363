/*
 * Base of the per-issue value tables such as labels, components and resources.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * The columns of every table of values of the scenario's issue changes: the issue's scenario and item key.
 */
public interface ScenarioIssueValueSchema
{
    long getScenario();

    String getItemKey();
}
