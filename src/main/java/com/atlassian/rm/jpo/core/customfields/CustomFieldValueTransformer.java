/*
 * Turns a JSON value for one custom field into a scenario issue custom field change. It looks up
 * the field's type key, maps it to a supported type, and marks exactly one of five value slots as
 * changed, leaving the other four unchanged. Which slot is chosen depends only on the type; the
 * value itself is read with Gson's getters. A Java null or JSON null marks that slot changed to
 * null.
 */
package com.atlassian.rm.jpo.core.customfields;

import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.atlassian.rm.jpo.core.scenario.issue.customfield.data.ScenarioIssueCustomField;
import com.atlassian.rm.jpo.env.customfields.EnvironmentCustomFieldService;
import com.atlassian.rm.jpo.env.customfields.SupportedCustomFieldType;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Reads a custom field's value, as JSON, into the kind of value the host's field type holds; no value deletes it.
 */
@Component("com.atlassian.rm.jpo.core.customfields.CustomFieldValueTransformer")
public class CustomFieldValueTransformer
{
    private final EnvironmentCustomFieldService customFieldService;

    @Autowired
    public CustomFieldValueTransformer(final EnvironmentCustomFieldService customFieldService)
    {
        this.customFieldService = customFieldService;
    }

    public ScenarioIssueCustomField transform(final long customFieldId, @Nullable final JsonElement value) throws DataValidationException
    {
        // Fails with DataValidationException both when the host reports no type key for the field
        // and when the key maps to no supported type.
        final SupportedCustomFieldType type = customFieldService.getCustomFieldValueTypeKey(customFieldId).flatMap(SupportedCustomFieldType::forKey)
                .orElseThrow(() -> new DataValidationException("Custom field " + customFieldId + " is not of a supported type"));
        // Java null and JSON null are treated alike; both clear the field.
        final boolean none = value == null || value.isJsonNull();
        ScenarioField<String> string = ScenarioField.createUnchanged();
        ScenarioField<String> text = ScenarioField.createUnchanged();
        ScenarioField<Long> number = ScenarioField.createUnchanged();
        ScenarioField<Double> decimal = ScenarioField.createUnchanged();
        ScenarioField<List<String>> strings = ScenarioField.createUnchanged();
        switch (type)
        {
            case NUMBER:
                // Gson's getAsDouble throws if the JSON is not numeric, and that exception passes
                // out as it is.
                decimal = ScenarioField.createChanged(none ? null : value.getAsDouble());
                break;
            case DATEPICKER:
            case DATETIMEPICKER:
                // Both date types are read as a single long number.
                number = ScenarioField.createChanged(none ? null : value.getAsLong());
                break;
            case MULTI_SELECT:
            case CHECKBOXES:
            case LABELS:
                final List<String> values = new ArrayList<>();
                // A lone value is wrapped as a one-element list: "a" gives [a], while ["a","b"]
                // gives [a, b]; each element is read with getAsString.
                if (!none)
                {
                    (value.isJsonArray() ? value.getAsJsonArray() : List.of(value)).forEach(element -> values.add(element.getAsString()));
                }
                // With no value the slot is set to null, not to an empty list.
                strings = ScenarioField.createChanged(none ? null : values);
                break;
            case TEXTAREA:
                text = ScenarioField.createChanged(none ? null : value.getAsString());
                break;
            // Every other supported type is stored as a single string.
            default:
                string = ScenarioField.createChanged(none ? null : value.getAsString());
        }
        return new ScenarioIssueCustomField(customFieldId, string, text, number, decimal, strings);
    }
}
