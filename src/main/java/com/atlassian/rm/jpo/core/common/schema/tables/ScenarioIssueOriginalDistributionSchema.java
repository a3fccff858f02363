/*
 * Same columns as the distribution schema, under its own interface.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ScenarioIssueOriginalDistributionSchema extends ScenarioIssueDistributionSchema
{
}
