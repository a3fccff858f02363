// Stand-in of the host's custom field, one of the custom fields of the host's data.
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.standin.HostData;

public class CustomField
{
    private static final String TYPE_KEY_PREFIX = "com.atlassian.jira.plugin.system.customfieldtypes:";
    private static final String PARENT_TYPE_KEY = "com.atlassian.jpo:jpo-custom-field-parent";

    private final HostData.CustomField field;

    public CustomField(final HostData.CustomField field)
    {
        this.field = field;
    }

    public String getId()
    {
        return "customfield_" + field.id;
    }

    public Long getIdAsLong()
    {
        return field.id;
    }

    public String getName()
    {
        return field.name;
    }

    /**
     * The seed's types date, number and text are the host's date picker, number and text field types; parent is the
     * plug-in's own parent field type.
     */
    public CustomFieldType getCustomFieldType()
    {
        if ("parent".equals(field.type))
        {
            return new CustomFieldType(PARENT_TYPE_KEY, field.type);
        }
        final String type = switch (field.type)
        {
            case "date" -> "datepicker";
            case "number" -> "float";
            case "text" -> "textfield";
            default -> field.type;
        };
        // The name is the seed's type word, whereas a Jira type's name is a display name.
        return new CustomFieldType(TYPE_KEY_PREFIX + type, field.type);
    }

    public Object getValue(final Issue issue)
    {
        return issue.getCustomFieldValue(this);
    }
}
