/*
 * Columns of a row pairing a status with a plan.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ExcludedStatusSchema
{
    Long getStatus();

    Long getPlan();
}
