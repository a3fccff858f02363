/*
 * Reads the host's custom fields through CustomFieldManager: the full list, one field by id, one
 * field by name, and a field type by key. The name lookup is built on getCustomFields, so it
 * rescans the whole list on every call.
 */
package com.atlassian.rm.common.bridges.jira.issue.fields;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.common.bridges.jira.issue.fields.CustomFieldManagerBridge")
public class CustomFieldManagerBridge
{
    private final CustomFieldManager customFieldManager;

    @Autowired
    CustomFieldManagerBridge(final CustomFieldManager customFieldManager)
    {
        this.customFieldManager = customFieldManager;
    }

    public List<CustomField> getCustomFields()
    {
        return customFieldManager.getCustomFieldObjects();
    }

    /**
     * Null when there is no such field.
     */
    public CustomField getCustomField(final Long id)
    {
        return customFieldManager.getCustomFieldObject(id);
    }

    /**
     * The first field of the name, or null.
     */
    public CustomField getCustomFieldByName(final String name)
    {
        // Exact, case-sensitive comparison. With duplicate names, list order decides, as it does
        // for story points in AgileCustomFieldsServiceBridge.
        return getCustomFields().stream().filter(field -> field.getName().equals(name)).findFirst().orElse(null);
    }

    public CustomFieldType getCustomFieldType(final String key)
    {
        return customFieldManager.getCustomFieldType(key);
    }
}
