package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A status of the host whose issues a plan leaves out.
 */
public interface ExcludedStatusSchema
{
    Long getStatus();

    Long getPlan();
}
