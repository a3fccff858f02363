package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A version of the host whose issues a plan leaves out.
 */
public interface ExcludedVersionSchema
{
    Long getVersion();

    Long getPlan();
}
