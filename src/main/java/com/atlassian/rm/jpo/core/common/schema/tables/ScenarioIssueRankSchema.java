/*
 * Holds a rank string per scenario and item, without the scenario entity columns.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ScenarioIssueRankSchema
{
    Long getScenario();

    String getItemKey();

    String getLexoRank();
}
