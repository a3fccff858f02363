/*
 * Columns of a row pairing a version with a plan.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ExcludedVersionSchema
{
    Long getVersion();

    Long getPlan();
}
