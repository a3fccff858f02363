package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields;

import java.util.Optional;

/**
 * Provides string representation for custom field scenario values which can be used in clauses for searching the lucene index.
 */
public interface ScenarioCustomFieldLuceneValueProvider
{
    /**
     * Get the string representation of the custom field scenario value for use in queries for the lucene index.
     *
     * @param customFieldId the custom field id.
     * @param value         the custom field value.
     * @param <T>           the custom field value type.
     */
    public <T> Optional<String> luceneStringFromValue(long customFieldId, T value);
}
