/*
 * Read-only row view that exposes the issue type and plan as boxed Long values.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface ExcludedIssueTypeSchema
{
    Long getIssueType();

    Long getPlan();
}
