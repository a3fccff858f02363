/*
 * Immutable pair of a custom field id and the string values to set on that field.
 */
package com.atlassian.rm.jpo.env.customfields;

import java.util.Optional;

/**
 * Values to write into a custom field of a host issue, as the host's input takes them; none clears the field.
 */
public class GenericCustomField
{
    private final String customFieldId;
    /**
     * The array is stored as given, so later changes to it by the caller show through getValues.
     */
    private final Optional<String[]> values;

    public GenericCustomField(final String customFieldId, final Optional<String[]> values)
    {
        this.customFieldId = customFieldId;
        this.values = values;
    }

    /**
     * The numeric id of the field.
     */
    public String getCustomFieldId()
    {
        return customFieldId;
    }

    public Optional<String[]> getValues()
    {
        return values;
    }
}
