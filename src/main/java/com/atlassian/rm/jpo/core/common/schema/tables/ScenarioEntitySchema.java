/*
 * Shared by the scenario tables below: each row is one item in one scenario, stamped with its last
 * change time and user.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * The columns every scenario table has.
 */
public interface ScenarioEntitySchema
{
    long getScenario();

    String getItemKey();

    String getCombinedKey();

    String getScenarioType();

    long getLastChangeTimestamp();

    String getLastChangeUser();
}
