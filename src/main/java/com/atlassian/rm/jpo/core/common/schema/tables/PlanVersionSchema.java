/*
 * Columns of a row tying a version to a plan.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A host version (release) of a plan, maybe in a cross-project version.
 */
public interface PlanVersionSchema
{
    Long getPlan();

    Long getVersion();

    Long getXProjectVersion();
}
