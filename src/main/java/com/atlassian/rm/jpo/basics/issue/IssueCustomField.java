/*
 * A custom field id plus one optional getter per kind of value, and hasValue as a separate flag.
 */
package com.atlassian.rm.jpo.basics.issue;

import java.util.List;
import java.util.Optional;

/**
 * The value of one custom field of an issue, held as the kind of value its type has.
 */
public interface IssueCustomField
{
    long getCustomFieldId();

    Optional<String> getStringValue();

    Optional<String> getTextValue();

    Optional<Double> getDoubleValue();

    Optional<Long> getLongValue();

    Optional<List<String>> getMultiStringValue();

    boolean hasValue();
}
