/*
 * Columns of a saved view row, with a default-view flag and its creator and last editor.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A saved view of a subject (a plan): its name and the view's preferences as JSON; users by key.
 */
public interface SavedViewSchema
{
    Long getSubjectId();

    String getName();

    String getPreferences();

    boolean isDefaultView();

    String getCreatedBy();

    String getLastModifiedBy();
}
