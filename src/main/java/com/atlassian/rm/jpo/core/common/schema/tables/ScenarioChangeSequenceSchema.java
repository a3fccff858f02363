/*
 * Columns holding a change number per scenario, target type and item.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ScenarioChangeSequenceSchema
{
    long getScenario();

    String getTargetType();

    String getItemKey();

    long getChangeNumber();
}
