/*
 * Holds, for a scenario issue, one skill item key and its weight.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * One skill's weight in the estimate distribution of a scenario's issue change.
 */
public interface ScenarioIssueDistributionSchema extends ScenarioIssueValueSchema
{
    String getSkillItemKey();

    double getWeight();
}
