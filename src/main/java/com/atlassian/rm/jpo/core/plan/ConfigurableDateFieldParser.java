/*
 * Holds one built-in field id, fixed by a caller in this package at construction, and matches each
 * incoming id against it before trying the custom field form. parseNullableBaselineFieldId only
 * maps null to that built-in id and then hands over to parseBaselineFieldId.
 */
package com.atlassian.rm.jpo.core.plan;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.core.plan.data.ConfigurableField;

import javax.annotation.Nullable;

/**
 * Reads the id of a baseline date field: the plug-in's own field for this baseline or a host custom field
 * (customfield_&lt;id&gt;).
 */
public final class ConfigurableDateFieldParser
{
    private static final String CUSTOM_FIELD_PREFIX = "customfield_";

    private final String builtInFieldId;

    ConfigurableDateFieldParser(final String builtInFieldId)
    {
        this.builtInFieldId = builtInFieldId;
    }

    public ConfigurableField parseBaselineFieldId(@Nullable final String fieldId) throws DataValidationException
    {
        if (builtInFieldId.equals(fieldId))
        {
            return new ConfigurableField.BuiltInConfigurableField(fieldId);
        }
        // For example, "customfield_10010" gives a custom field with id 10010, while
        // "customfield_" alone or "customfield_abc" fails to parse and ends in the validation
        // error below. A null id also ends there.
        if (fieldId != null && fieldId.startsWith(CUSTOM_FIELD_PREFIX))
        {
            try
            {
                return new ConfigurableField.CustomConfigurableField(fieldId, Long.parseLong(fieldId.substring(CUSTOM_FIELD_PREFIX.length())));
            }
            catch (final NumberFormatException e)
            {
                // falls through to the error below
            }
        }
        // The message includes the rejected id, which reads "null" when no id was given.
        throw new DataValidationException("Unsupported baseline field: " + fieldId);
    }

    /**
     * A plan that names no field uses the plug-in's own one.
     */
    public ConfigurableField parseNullableBaselineFieldId(@Nullable final String fieldId) throws DataValidationException
    {
        // Only null is replaced; any other value goes through the normal checks unchanged.
        return parseBaselineFieldId(fieldId == null ? builtInFieldId : fieldId);
    }
}
