/*
 * Builds the value of one custom field. Start with builder(id), set any of five typed values, then
 * call build() to capture them in a private record that implements IssueCustomField. Values left
 * unset stay empty, and hasValue on the result is true when at least one is present. The builder
 * can be used again, and each build takes the values as they are at that moment.
 */
package com.atlassian.rm.jpo.core.issue.data;

import com.atlassian.rm.jpo.basics.issue.IssueCustomField;

import java.util.List;
import java.util.Optional;

public final class DefaultIssueCustomFieldBuilder
{
    private final long customFieldId;
    private Optional<String> stringValue = Optional.empty();
    private Optional<String> textValue = Optional.empty();
    private Optional<Double> doubleValue = Optional.empty();
    private Optional<Long> longValue = Optional.empty();
    private Optional<List<String>> multiStringValue = Optional.empty();

    /**
     * Private, so builder(customFieldId) is the only way to make one; the id is fixed for the
     * builder's life.
     */
    private DefaultIssueCustomFieldBuilder(final long customFieldId)
    {
        this.customFieldId = customFieldId;
    }

    public static DefaultIssueCustomFieldBuilder builder(final long customFieldId)
    {
        return new DefaultIssueCustomFieldBuilder(customFieldId);
    }

    public DefaultIssueCustomFieldBuilder setStringValue(final Optional<String> value)
    {
        stringValue = value;
        return this;
    }

    public DefaultIssueCustomFieldBuilder setTextValue(final Optional<String> value)
    {
        textValue = value;
        return this;
    }

    public DefaultIssueCustomFieldBuilder setDoubleValue(final Optional<Double> value)
    {
        doubleValue = value;
        return this;
    }

    public DefaultIssueCustomFieldBuilder setLongValue(final Optional<Long> value)
    {
        longValue = value;
        return this;
    }

    /**
     * An empty list counts as no value.
     */
    public DefaultIssueCustomFieldBuilder setMultiStringValue(final Optional<List<String>> value)
    {
        // For example, Optional.of(List.of()) becomes Optional.empty(), while a list holding "a"
        // is kept as it is. The list itself is not copied, so later changes to it show through in
        // a built field.
        multiStringValue = value.filter(values -> !values.isEmpty());
        return this;
    }

    public IssueCustomField build()
    {
        // Hands the current Optionals to a new record, so a later setter call replaces the
        // builder's field and leaves fields already built unchanged.
        return new Field(customFieldId, stringValue, textValue, doubleValue, longValue, multiStringValue);
    }

    private record Field(long customFieldId, Optional<String> stringValue, Optional<String> textValue, Optional<Double> doubleValue,
                         Optional<Long> longValue, Optional<List<String>> multiStringValue) implements IssueCustomField
    {
        @Override
        public long getCustomFieldId()
        {
            return customFieldId;
        }

        @Override
        public Optional<String> getStringValue()
        {
            return stringValue;
        }

        @Override
        public Optional<String> getTextValue()
        {
            return textValue;
        }

        @Override
        public Optional<Double> getDoubleValue()
        {
            return doubleValue;
        }

        @Override
        public Optional<Long> getLongValue()
        {
            return longValue;
        }

        @Override
        public Optional<List<String>> getMultiStringValue()
        {
            return multiStringValue;
        }

        @Override
        public boolean hasValue()
        {
            // Only presence counts: a double value of 0.0 still makes this true.
            return stringValue.isPresent() || textValue.isPresent() || doubleValue.isPresent() || longValue.isPresent()
                    || multiStringValue.isPresent();
        }
    }
}
