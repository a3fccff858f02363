package com.atlassian.rm.jpo.core.scenario.issue.customfield.data;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;

import java.util.List;

/**
 * A scenario's change of a custom field of an issue, in the field of the value's kind.
 */
public record ScenarioIssueCustomField(long getCustomFieldId, ScenarioField<String> getStringValue, ScenarioField<String> getTextValue,
                                       ScenarioField<Long> getLongValue, ScenarioField<Double> getDoubleValue,
                                       ScenarioField<List<String>> getMultiStringValue)
{
}
