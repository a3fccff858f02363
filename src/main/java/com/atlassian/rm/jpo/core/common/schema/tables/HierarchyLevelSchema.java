/*
 * Columns of one hierarchy level row; QHierarchyLevel looks up its column names from these getter
 * names.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A level of the issue hierarchy above epics; its host issue types comma-separated.
 */
public interface HierarchyLevelSchema
{
    String getTitle();

    String getIssueTypeIds();
}
