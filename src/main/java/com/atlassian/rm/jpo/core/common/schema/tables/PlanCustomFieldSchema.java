package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A host custom field a plan uses.
 */
public interface PlanCustomFieldSchema
{
    Long getPlan();

    Long getCustomFieldId();

    Boolean getFilteringAllowed();
}
