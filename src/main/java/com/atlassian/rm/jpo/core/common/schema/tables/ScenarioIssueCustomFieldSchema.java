/*
 * Each value column has a changed flag beside it, so a value set to null in the scenario can be
 * told apart from a value the scenario never changed.
 */
package com.atlassian.rm.jpo.core.common.schema.tables;

/**
 * A scenario's change of one custom field of an issue; the multi-string value is a JSON array.
 */
public interface ScenarioIssueCustomFieldSchema extends ScenarioIssueValueSchema
{
    long getCustomFieldId();

    String getStringValue();

    boolean isStringValueChanged();

    String getTextValue();

    boolean isTextValueChanged();

    Long getLongValue();

    boolean isLongValueChanged();

    Double getDoubleValue();

    boolean isDoubleValueChanged();

    String getMultiStringValue();

    boolean isMultiStringValueChanged();
}
