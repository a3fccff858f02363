package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A issue type of the host whose issues a plan leaves out.
 */
public interface ExcludedIssueTypeSchema
{
    Long getIssueType();

    Long getPlan();
}
