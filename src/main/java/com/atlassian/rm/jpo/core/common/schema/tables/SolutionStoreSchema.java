/*
 * Columns of a stored schedule: plan, scenario, solution string and creation time.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A schedule calculated for a plan, or for one of its scenarios.
 */
public interface SolutionStoreSchema
{
    Long getPlan();

    Long getScenario();

    String getSolution();

    Long getCreated();
}
