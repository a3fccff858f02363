package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A status category of the host whose issues a plan leaves out.
 */
public interface ExcludedStatusCategorySchema
{
    Long getStatusCategory();

    Long getPlan();
}
