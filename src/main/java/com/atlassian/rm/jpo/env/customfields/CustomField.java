/*
 * Immutable view of a host custom field, holding its numeric id, display title and the host's
 * field type object.
 */
package com.atlassian.rm.jpo.env.customfields;

import com.atlassian.jira.issue.customfields.CustomFieldType;

public final class CustomField
{
    private final long id;
    private final String title;
    private final CustomFieldType customFieldType;

    public CustomField(final long id, final String title, final CustomFieldType customFieldType)
    {
        this.id = id;
        this.title = title;
        this.customFieldType = customFieldType;
    }

    /**
     * Boxes the stored primitive, so the result is never null.
     */
    public Long getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public CustomFieldType getCustomFieldType()
    {
        return customFieldType;
    }
}
