/*
 * Columns of a row pairing a status category with a plan.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ExcludedStatusCategorySchema
{
    Long getStatusCategory();

    Long getPlan();
}
