/*
 * Columns of a scenario of a plan: title, description and colour.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ScenarioSchema
{
    long getPlanId();

    String getTitle();

    String getDescription();

    String getColor();
}
