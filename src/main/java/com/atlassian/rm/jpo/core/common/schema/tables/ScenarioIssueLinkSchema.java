/*
 * Scenario row for a link between two items, with its link type id.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ScenarioIssueLinkSchema extends ScenarioEntitySchema
{
    String getSourceItemKey();

    String getTargetItemKey();

    Long getLinkType();
}
