/*
 * Columns of a theme row, holding only its plan.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface PlanThemeSchema
{
    Long getPlan();
}
