/*
 * Lists the custom field types the plug-in handles, ties each to a full type key made by putting a
 * shared prefix before its short name, and maps such a key back to its constant.
 */
package com.atlassian.rm.jpo.env.customfields;

import java.util.Arrays;
import java.util.Optional;

public enum SupportedCustomFieldType
{
    DATEPICKER("datepicker"),
    DATETIMEPICKER("datetime"),
    NUMBER("float"),
    MULTI_SELECT("multiselect"),
    CHECKBOXES("multicheckboxes"),
    LABELS("labels"),
    RADIO_BUTTONS("radiobuttons"),
    SINGLE_SELECT("select"),
    TEXTFIELD("textfield"),
    USERPICKER("userpicker"),
    URL("url"),
    TEXTAREA("textarea");

    private static final String KEY_PREFIX = "com.atlassian.jira.plugin.system.customfieldtypes:";

    private final String key;

    SupportedCustomFieldType(final String type)
    {
        // Built once per constant, so NUMBER's key is the prefix followed by "float".
        this.key = KEY_PREFIX + type;
    }

    public String getKey()
    {
        return key;
    }

    /**
     * The suffix of a second index field the type has; the host's index keeps one field per custom field.
     */
    public Optional<String> getAdditionalFieldSuffix()
    {
        // No constant has a body that overrides this, so every type gives empty.
        return Optional.empty();
    }

    public static Optional<SupportedCustomFieldType> forKey(final String key)
    {
        // A linear scan over the twelve constants, whose keys all differ, so at most one matches.
        // An unknown key or a null key gives empty, since String.equals(null) is false.
        return Arrays.stream(values()).filter(type -> type.key.equals(key)).findFirst();
    }
}
