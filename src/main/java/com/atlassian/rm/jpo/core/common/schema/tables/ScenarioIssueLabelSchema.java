/*
 * Ties a label name to a scenario issue.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ScenarioIssueLabelSchema extends ScenarioIssueValueSchema
{
    String getLabelName();
}
