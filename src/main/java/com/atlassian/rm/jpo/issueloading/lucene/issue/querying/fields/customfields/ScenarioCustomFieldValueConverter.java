/*
 * Pairs a test on a custom field type key with the encoding of a value into an index string.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.customfields;

/**
 * Writes a scenario's values of custom fields of the types it applies to as the host's index holds them.
 */
public interface ScenarioCustomFieldValueConverter
{
    boolean apply(String typeKey);

    <T> String getStringForLucene(T value);
}
