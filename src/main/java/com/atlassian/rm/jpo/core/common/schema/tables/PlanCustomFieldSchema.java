/*
 * Columns linking a custom field to a plan, with a filtering flag.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

public interface PlanCustomFieldSchema
{
    Long getPlan();

    Long getCustomFieldId();

    Boolean getFilteringAllowed();
}
