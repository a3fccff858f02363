/*
 * A level title and its issue type ids; the list is kept as passed, not copied.
 */
package com.atlassian.rm.jpo.core.hierarchy.data;

import java.util.List;

public final class HierarchyLevel
{
    private final String title;
    /**
     * Ids as strings, as the host's IssueType.getId returns them.
     */
    private final List<String> issueTypeIds;

    public HierarchyLevel(final String title, final List<String> issueTypeIds)
    {
        this.title = title;
        this.issueTypeIds = issueTypeIds;
    }

    public String getTitle()
    {
        return title;
    }

    public List<String> getIssueTypeIds()
    {
        return issueTypeIds;
    }
}
