/*
 * Maps a hierarchy level to and from JSON as a title and the list of its issue type ids.
 */
package com.atlassian.rm.jpo.rest.service.hierarchy;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.basics.validation.Validation;
import com.atlassian.rm.jpo.core.hierarchy.data.HierarchyLevel;
import com.google.gson.annotations.Expose;

import java.util.List;

public class GsonHierarchyLevel
{
    @Expose
    private String title;
    @Expose
    private List<String> issueTypeIds;

    public static GsonHierarchyLevel from(final HierarchyLevel level)
    {
        final GsonHierarchyLevel gson = new GsonHierarchyLevel();
        gson.title = level.getTitle();
        gson.issueTypeIds = level.getIssueTypeIds();
        return gson;
    }

    public HierarchyLevel toHierarchyLevel() throws DataValidationException
    {
        // Both fields must be present. The id list is copied into an unmodifiable list, and
        // List.copyOf also rejects null elements.
        return new HierarchyLevel(Validation.notNull(title), List.copyOf(Validation.notNull(issueTypeIds)));
    }
}
