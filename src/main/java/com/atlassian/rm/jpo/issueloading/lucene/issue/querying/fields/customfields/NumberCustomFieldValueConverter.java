/*
 * Reads and writes custom fields whose type key is the number type: reading decodes the first term
 * as a prefix-coded double, and writing encodes a scenario's number for the index.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.customfields;

import com.atlassian.rm.common.basics.Pair;
import com.atlassian.rm.common.bridges.lucene.Document;
import com.atlassian.rm.common.bridges.lucene.NumberValueConverter;
import com.atlassian.rm.jpo.basics.issue.IssueCustomField;
import com.atlassian.rm.jpo.core.issue.data.DefaultIssueCustomFieldBuilder;
import com.atlassian.rm.jpo.env.customfields.SupportedCustomFieldType;

import java.util.List;
import java.util.Optional;

import org.apache.lucene.util.NumericUtils;
import org.springframework.stereotype.Component;

/**
 * Number fields, which the host's index holds as prefix-coded doubles.
 */
@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.customfields.NumberCustomFieldValueConverter")
public class NumberCustomFieldValueConverter implements SingleCustomFieldValueConverter, ScenarioCustomFieldValueConverter
{
    @Override
    public boolean apply(final String typeKey)
    {
        return SupportedCustomFieldType.NUMBER.getKey().equals(typeKey);
    }

    @Override
    public IssueCustomField transform(final long customFieldId, final Pair<String, List<String>> value, final Document document)
    {
        // Only the first term is read; a missing one leaves the double value empty rather than
        // failing.
        return DefaultIssueCustomFieldBuilder.builder(customFieldId)
                .setDoubleValue(Optional.ofNullable(value.getFirstValue()).map(NumericUtils::prefixCodedToDouble)).build();
    }

    @Override
    public <T> String getStringForLucene(final T value)
    {
        // Any Number is widened to double first, so an Integer 3 is written as 3.0; a value that
        // is not a Number throws ClassCastException.
        return new NumberValueConverter().getStringForLucene(((Number) value).doubleValue());
    }
}
