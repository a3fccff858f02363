/*
 * Columns of a cross-project version: its plan and name.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A cross-project version (release) of a plan.
 */
public interface XProjectVersionSchema
{
    Long getPlan();

    String getName();
}
