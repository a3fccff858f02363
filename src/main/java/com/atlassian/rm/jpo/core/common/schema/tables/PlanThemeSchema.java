package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A theme of a plan.
 */
public interface PlanThemeSchema
{
    Long getPlan();

    String getTitle();
}
