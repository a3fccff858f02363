package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.extraction;

import java.util.Optional;

/**
 * Rewrites the extracted value of one field for a particular issue query.
 */
public interface FieldValuePostprocessor<T>
{
    /**
     * Should return the field name for which this FieldValuePostprocessor is returning values.
     *
     * @return the field name for which this FieldValuePostprocessor is returning values.
     */
    Optional<String> getFieldName();

    /**
     * Receives the unprocessed document value extracted for the provided field name and returns a processed value in its place.
     *
     * @param value the value to be transformed
     * @return the transformed value. In doubt the provided value!
     */
    T process(T value);
}
