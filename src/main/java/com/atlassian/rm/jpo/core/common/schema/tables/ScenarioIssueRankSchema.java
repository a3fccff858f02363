package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * The rank an issue has within a scenario.
 */
public interface ScenarioIssueRankSchema
{
    Long getScenario();

    String getItemKey();

    String getLexoRank();
}
