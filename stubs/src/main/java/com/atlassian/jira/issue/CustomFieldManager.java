// Stand-in of the host's custom field manager over the custom fields of the host's data, all of them global.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.standin.HostData;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CustomFieldManager
{
    private final HostData hostData;

    @Autowired
    public CustomFieldManager(final HostData hostData)
    {
        this.hostData = hostData;
    }

    /**
     * Null when there is no such field.
     */
    public CustomField getCustomFieldObject(final Long id)
    {
        return hostData.seed().customFields.stream().filter(field -> id != null && field.id == id).findFirst().map(CustomField::new)
                .orElse(null);
    }

    public List<CustomField> getCustomFieldObjects()
    {
        return hostData.seed().customFields.stream().map(CustomField::new).toList();
    }

    /**
     * The type of the key: the host knows the types of every app it runs, the plug-in's among them.
     */
    public CustomFieldType getCustomFieldType(final String key)
    {
        return new CustomFieldType(key, key.substring(key.indexOf(':') + 1));
    }

    /**
     * The fields issues of these types in the project have; every field of the seed applies to all of them.
     */
    public List<CustomField> getCustomFieldObjects(final Long projectId, final List<String> issueTypeIds)
    {
        // Both arguments are ignored, whereas Jira returns only the fields whose configuration
        // contexts cover the project and issue types.
        return hostData.seed().customFields.stream().map(CustomField::new).toList();
    }
}
